/*
 * Fills a template with a string and an integer, then prints "this is a formatted string 5".
 */
package ir.co.telravan.simorq.zal.templates;

public class FormatExample {
	
	public static void main ( String[] args ) {
		
		String template = "this is a %s string %d";
		
		String s = String.format(template, "formatted", 5);
		
		System.out.println(s);
		
	}

}
