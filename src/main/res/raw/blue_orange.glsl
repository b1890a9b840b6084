#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

void main() {
    vec3 c = texture2D(sTexture, texCoord).rgb;
    float gray = dot(c, vec3(0.299, 0.587, 0.114));
    vec3 blue = vec3(0.05, 0.2, 0.5);
    vec3 orange = vec3(1.0, 0.6, 0.15);
    gl_FragColor = vec4(mix(blue, orange, smoothstep(0.1, 0.9, gray)), 1.0);
}
