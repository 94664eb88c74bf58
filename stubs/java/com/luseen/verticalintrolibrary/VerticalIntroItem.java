/*
 * Stand-in for VerticalIntro's VerticalIntroItem (the library is not served for this build): what
 * one intro page shows. Colours and the image are resource ids; sizes are in sp (0 = default).
 */
package com.luseen.verticalintrolibrary;

public class VerticalIntroItem {

    int backgroundColor;
    int image;
    String title;
    String text;
    int textColor;
    int titleColor;
    int nextTextColor;
    int textSize;
    int titleSize;

    private VerticalIntroItem() {
    }

    public static class Builder {
        private final VerticalIntroItem item = new VerticalIntroItem();

        public Builder backgroundColor(int colorRes) {
            item.backgroundColor = colorRes;
            return this;
        }

        public Builder image(int drawableRes) {
            item.image = drawableRes;
            return this;
        }

        public Builder title(String title) {
            item.title = title;
            return this;
        }

        public Builder text(String text) {
            item.text = text;
            return this;
        }

        public Builder textColor(int colorRes) {
            item.textColor = colorRes;
            return this;
        }

        public Builder titleColor(int colorRes) {
            item.titleColor = colorRes;
            return this;
        }

        public Builder nextTextColor(int colorRes) {
            item.nextTextColor = colorRes;
            return this;
        }

        public Builder textSize(int sp) {
            item.textSize = sp;
            return this;
        }

        public Builder titleSize(int sp) {
            item.titleSize = sp;
            return this;
        }

        public VerticalIntroItem build() {
            return item;
        }
    }
}
