/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (the library is not served for this
 * build): told when a showcase is shown and when it is dismissed.
 */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {

    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
