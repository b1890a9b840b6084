#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

void main() {
    vec2 cell = vec2(20.0) / iResolution.xy;
    gl_FragColor = texture2D(sTexture, (floor(texCoord / cell) + 0.5) * cell);
}
