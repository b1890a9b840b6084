#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

// 16 px bricks of one colour each, with a round stud lit from the top left.
void main() {
    vec2 size = vec2(16.0);
    vec2 p = texCoord * iResolution.xy;
    vec2 brick = floor(p / size) * size;
    vec3 color = texture2D(sTexture, (brick + size * 0.5) / iResolution.xy).rgb;
    vec2 d = (p - brick) / size - 0.5;
    float stud = 1.0 - smoothstep(0.28, 0.32, length(d));
    float light = dot(normalize(d + 0.0001), vec2(-0.7071, 0.7071));
    float rim = stud * light * 0.15;
    float edge = (abs(d.x) > 0.45 || abs(d.y) > 0.45) ? 0.8 : 1.0;
    gl_FragColor = vec4(clamp(color * edge + rim, 0.0, 1.0), 1.0);
}
