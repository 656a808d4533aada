package com.miredor.chiptextview;

public final class R {
    private R() {}

    public static final class style {
        public static final int ChipTextViewDefaultStyle = 2131755216;

        private style() {}
    }

    public static final class styleable {
        public static final int[] ChipTextView = {
                R.attr.ctv_chipBackgroundDrawable,
                R.attr.ctv_chipColor,
                R.attr.ctv_chipPadding,
                R.attr.ctv_chipPaddingBottom,
                R.attr.ctv_chipPaddingEnd,
                R.attr.ctv_chipPaddingHorizontal,
                R.attr.ctv_chipPaddingStart,
                R.attr.ctv_chipPaddingTop,
                R.attr.ctv_chipPaddingVertical,
                R.attr.ctv_chipStrokeColor,
                R.attr.ctv_chipStrokeWidth,
                R.attr.ctv_font,
                R.attr.ctv_text,
                R.attr.ctv_textColor,
                R.attr.ctv_textSize
        };
        public static final int ChipTextView_ctv_chipBackgroundDrawable = 0;
        public static final int ChipTextView_ctv_chipColor = 1;
        public static final int ChipTextView_ctv_chipPadding = 2;
        public static final int ChipTextView_ctv_chipPaddingBottom = 3;
        public static final int ChipTextView_ctv_chipPaddingEnd = 4;
        public static final int ChipTextView_ctv_chipPaddingHorizontal = 5;
        public static final int ChipTextView_ctv_chipPaddingStart = 6;
        public static final int ChipTextView_ctv_chipPaddingTop = 7;
        public static final int ChipTextView_ctv_chipPaddingVertical = 8;
        public static final int ChipTextView_ctv_chipStrokeColor = 9;
        public static final int ChipTextView_ctv_chipStrokeWidth = 10;
        public static final int ChipTextView_ctv_font = 11;
        public static final int ChipTextView_ctv_text = 12;
        public static final int ChipTextView_ctv_textColor = 13;
        public static final int ChipTextView_ctv_textSize = 14;

        private styleable() {}
    }

    public static final class attr {
        public static final int chipTextViewStyle = 2130772095;
        public static final int ctv_chipBackgroundDrawable = 2130772158;
        public static final int ctv_chipColor = 2130772159;
        public static final int ctv_chipPadding = 2130772160;
        public static final int ctv_chipPaddingBottom = 2130772161;
        public static final int ctv_chipPaddingEnd = 2130772162;
        public static final int ctv_chipPaddingHorizontal = 2130772163;
        public static final int ctv_chipPaddingStart = 2130772164;
        public static final int ctv_chipPaddingTop = 2130772165;
        public static final int ctv_chipPaddingVertical = 2130772166;
        public static final int ctv_chipStrokeColor = 2130772167;
        public static final int ctv_chipStrokeWidth = 2130772168;
        public static final int ctv_font = 2130772169;
        public static final int ctv_text = 2130772171;
        public static final int ctv_textColor = 2130772172;
        public static final int ctv_textSize = 2130772173;

        private attr() {}
    }

}
