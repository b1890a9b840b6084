#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

// Whether dot c (0..4 across and down) of a 5x5 glyph is set; glyphs grow fuller with the level:
// nothing, a dot, a colon, a plus, a hash, a block.
float glyph(float level, vec2 c) {
    bool middle = c.x == 2.0 || c.y == 2.0;
    bool bars = c.x == 1.0 || c.x == 3.0 || c.y == 1.0 || c.y == 3.0;
    if (level < 1.0) return 0.0;
    if (level < 2.0) return (c.x == 2.0 && c.y == 2.0) ? 1.0 : 0.0;
    if (level < 3.0) return (c.x == 2.0 && (c.y == 1.0 || c.y == 3.0)) ? 1.0 : 0.0;
    if (level < 4.0) return middle && c.x > 0.0 && c.x < 4.0 && c.y > 0.0 && c.y < 4.0 ? 1.0 : 0.0;
    if (level < 5.0) return bars ? 1.0 : 0.0;
    return 1.0;
}

// Each 8 px cell becomes a character as bright as the picture there, in the picture's colour.
void main() {
    vec2 cell = vec2(8.0) / iResolution.xy;
    vec2 origin = floor(texCoord / cell) * cell;
    vec3 color = texture2D(sTexture, origin + cell * 0.5).rgb;
    float gray = dot(color, vec3(0.299, 0.587, 0.114));
    vec2 c = floor((texCoord - origin) / cell * 5.0);
    gl_FragColor = vec4(color * glyph(floor(gray * 6.0), min(c, vec2(4.0))), 1.0);
}
