precision mediump float;
uniform sampler2D u_texture0;
uniform sampler2D u_texture1;
uniform vec4 u_color;
uniform vec4 u_color2;
varying vec2 v_texcoord;
void main()
{
	vec4 tone = mix(u_color, u_color2, texture2D(u_texture1, v_texcoord).a);
	gl_FragColor = texture2D(u_texture0, v_texcoord) * tone;
}
