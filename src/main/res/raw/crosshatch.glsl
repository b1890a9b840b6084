#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

// Darker areas get more hatching directions, one 10 px line pattern each.
void main() {
    vec2 p = texCoord * iResolution.xy;
    float gray = dot(texture2D(sTexture, texCoord).rgb, vec3(0.299, 0.587, 0.114));
    float ink = 0.0;
    if (gray < 0.8 && mod(p.x + p.y, 10.0) < 1.0) ink = 1.0;
    if (gray < 0.6 && mod(p.x - p.y, 10.0) < 1.0) ink = 1.0;
    if (gray < 0.4 && mod(p.x + p.y - 5.0, 10.0) < 1.0) ink = 1.0;
    if (gray < 0.2 && mod(p.x - p.y - 5.0, 10.0) < 1.0) ink = 1.0;
    gl_FragColor = vec4(vec3(1.0 - ink), 1.0);
}
