precision mediump float;
uniform sampler2D u_texture0;
uniform vec3 u_light0;
uniform vec3 u_light1;
varying vec2 v_texcoord;
varying vec3 v_normal;
void main()
{
	vec3 n = normalize(v_normal);
	float light = 0.3 + 0.5 * max(dot(n, u_light0), 0.0) + 0.3 * max(dot(n, u_light1), 0.0);
	vec4 color = texture2D(u_texture0, v_texcoord);
	gl_FragColor = vec4(color.rgb * light, color.a);
}
