#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

// The picture as painted on a brick wall: bricks in shifted rows, dark mortar between them.
void main() {
    vec2 p = texCoord * iResolution.xy / vec2(48.0, 20.0);
    if (mod(floor(p.y), 2.0) == 1.0) p.x += 0.5;
    vec2 f = fract(p);
    float mortar = step(0.06, f.x) * step(0.1, f.y);
    float grain = 0.9 + 0.1 * fract(sin(dot(floor(p), vec2(12.9898, 78.233))) * 43758.5453);
    vec3 color = texture2D(sTexture, texCoord).rgb;
    gl_FragColor = vec4(mix(vec3(0.35, 0.33, 0.3), color * grain, mortar), 1.0);
}
