/*
 * Named relation kinds, such as plural-of and translation-of, each holding a Persian display title
 * that getTitle returns.
 */
package ir.co.telravan.simorq.nlp.model;

public enum Relation {
	EQUALS("معادل"),
	DERIVED_FROM("مشتق شده از"),
	PLURAL_OF ("جمعِ"), // plural of
	TRANSLATE_OF ("ترجمه ی"), // translate of
	SYNONYM ("هم معنی"),
	ISOMORPH ("همریخت"),
	INSTANCE_OF ("نمونه ای از"),
	PART_OF ("جزئی از");

	
	private String title;

	Relation(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
}
