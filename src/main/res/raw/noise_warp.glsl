#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    vec2 u = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), u.x),
               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), u.x), u.y);
}

// Moving value noise bends the picture.
void main() {
    vec2 q = texCoord * 4.0 + iGlobalTime * 0.3;
    vec2 offset = vec2(noise(q), noise(q + 7.3)) - 0.5;
    gl_FragColor = texture2D(sTexture, clamp(texCoord + offset * 0.04, 0.0, 1.0));
}
