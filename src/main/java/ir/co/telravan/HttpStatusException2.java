package ir.co.telravan;

public class HttpStatusException2 extends Exception {

	private static final long serialVersionUID = -6094512853016550525L;

	public HttpStatusException2(String message) {
		super(message);
	}

}
