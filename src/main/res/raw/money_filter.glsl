#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
uniform vec3 iResolution;
uniform float iGlobalTime;
varying vec2 texCoord;

// Engraving of rings around the centre, as on a bank note or a fingerprint: the lines are
// thicker where the picture is dark.
void main() {
    vec2 p = (texCoord - 0.5) * iResolution.xy;
    vec3 color = texture2D(sTexture, texCoord).rgb;
    float gray = dot(color, vec3(0.299, 0.587, 0.114));
    float rings = 0.5 + 0.5 * sin(length(p) * 0.6 + sin(p.x * 0.05) * 2.0);
    float ink = step(gray, rings);
    gl_FragColor = vec4(mix(vec3(0.85, 0.9, 0.8), vec3(0.1, 0.3, 0.15), ink), 1.0);
}
