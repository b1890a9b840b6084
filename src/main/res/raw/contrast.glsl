#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

void main() {
    vec3 c = texture2D(sTexture, texCoord).rgb;
    gl_FragColor = vec4(clamp((c - 0.5) * 1.8 + 0.5, 0.0, 1.0), 1.0);
}
