/*
 * Marker type with no members; NlpResources.getFeature returns it.
 */
package ir.co.telravan.simorq.nlp.api;

public interface NlpFeature {

}
