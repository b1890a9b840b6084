#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

// Seen through rippled glass: waves moving over the picture shift what lies below them.
void main() {
    vec2 p = texCoord * iResolution.xy / iResolution.y;
    vec2 offset = vec2(sin(p.y * 20.0 + iGlobalTime * 2.0), cos(p.x * 20.0 + iGlobalTime * 1.5)) * 0.008;
    vec3 color = texture2D(sTexture, clamp(texCoord + offset, 0.0, 1.0)).rgb;
    float highlight = 0.08 * (offset.x + offset.y) / 0.008;
    gl_FragColor = vec4(clamp(color + highlight * 0.5, 0.0, 1.0), 1.0);
}
