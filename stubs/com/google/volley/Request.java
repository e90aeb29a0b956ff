// Stands in for Volley's com.google.volley.Request, which no registry serves under this name: the
// app names it only for its method codes, which are those of the served Volley
// (com.mcxiaoke.volley, package com.android.volley) that the toolbox requests here hand on to.
package com.google.volley;

public interface Request {
	interface Method extends com.android.volley.Request.Method {
	}
}
