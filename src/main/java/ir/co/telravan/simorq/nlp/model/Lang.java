/*
 * Languages a text can be in, each carrying a Persian display title that getTitle returns.
 */
package ir.co.telravan.simorq.nlp.model;

public enum Lang {
    PERSIAN("فارسی"),
    ENGLISH("انگلیسی"),
    FINGLISH("فینگلیش"),
    ARABIC("عربی"),;
    private String title;
    
    private Lang(String title) {
		this.title = title;
	}
    
    public String getTitle() {
		return title;
	}
}
