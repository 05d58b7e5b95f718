/*
 * Word tags, each holding a Persian display title that getTitle returns; several names begin with
 * an underscore.
 */
package ir.co.telravan.simorq.nlp.model;

public enum Tag {
	N ("اسم"),
	_G ("+ ی"),
	_PAFF("+ ضمیر"),
	N_PL ("اسم جمع"),
	N_PRO ("اسم خاص"),
	V ("فعل"),
	V_PRE ("فعل ربط"),
	ADJ ("صفت"),
	ADJ_SUP ("صفت عالی"),
	ADJ_CMPR ("صفت تفضیلی"),
	ADV ("قید"), 
	ADV_I ("قید پرسش"),
	CON ("حرف ربط"),
	P ("حرف اضافه"),
	DET ("ضمیر اشاره"),
	PRO ("ضمیر شخصی"),
	CD ("عدد"),
	UK ("نامشخص"),
	VE ("محاوره ای"),
	_E ("+ کسره"),
	_HAST ("+ شناسه فعلی"),
	NEG("منفی"),
	ROOT ("مصدر"), //infinitive verb
	VO ("را قلب به و"),
	M("هم قلب به م"),
	SUF ("پسوند مقید"), //suffixes a bound morpheme
    C_END ("خاتمه با حرف بی صدا"),
    OPTIONAL ("کم معنا"),
    INC("دیکته نادرست"),
    STOP ("بی معنا"),
	
/**
 * This lone semicolon ends the constant list, so new tags go above it, each followed by a comma.
 */
;
	private String title;
	Tag(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	
}
