#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

float noise(float x) {
    return fract(sin(x * 12.9898) * 43758.5453);
}

// Rows jump sideways now and then, and the colour channels drift apart.
void main() {
    float row = floor(texCoord.y * iResolution.y / 4.0);
    float burst = step(0.92, noise(floor(iGlobalTime * 10.0) + row * 0.01));
    float shift = (noise(row + floor(iGlobalTime * 20.0)) - 0.5) * 0.05 * burst;
    vec2 uv = vec2(fract(texCoord.x + shift), texCoord.y);
    float split = 0.004 + 0.004 * sin(iGlobalTime * 3.0);
    float red = texture2D(sTexture, uv + vec2(split, 0.0)).r;
    float green = texture2D(sTexture, uv).g;
    float blue = texture2D(sTexture, uv - vec2(split, 0.0)).b;
    float scan = 0.9 + 0.1 * sin(texCoord.y * iResolution.y * 1.5);
    gl_FragColor = vec4(vec3(red, green, blue) * scan, 1.0);
}
