/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (the library is not served for this build):
 * settings shared by the items of a sequence. Only the delay, which is all the app sets.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long delay;

    /** Wait in milliseconds before each item of a sequence is shown. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
