#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

float gray(vec2 offset) {
    return dot(texture2D(sTexture, texCoord + offset / iResolution.xy).rgb, vec3(0.299, 0.587, 0.114));
}

// Sobel operator on the luminance; strong edges glow.
void main() {
    float tl = gray(vec2(-1.0, 1.0));
    float t = gray(vec2(0.0, 1.0));
    float tr = gray(vec2(1.0, 1.0));
    float l = gray(vec2(-1.0, 0.0));
    float r = gray(vec2(1.0, 0.0));
    float bl = gray(vec2(-1.0, -1.0));
    float b = gray(vec2(0.0, -1.0));
    float br = gray(vec2(1.0, -1.0));
    float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;
    float gy = tl + 2.0 * t + tr - bl - 2.0 * b - br;
    float edge = clamp(length(vec2(gx, gy)) * 2.0, 0.0, 1.0);
    gl_FragColor = vec4(texture2D(sTexture, texCoord).rgb * edge + vec3(edge * 0.3), 1.0);
}
