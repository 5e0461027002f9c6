package com.ixvara.circleinitialsview;

public final class R
{
    private R() {

    }

    public static final class attr
    {
        public static final int circleInitialsView_avatar = 0x7F0400C1;
        public static final int circleInitialsView_backgroundColor = 0x7F0400C2;
        public static final int circleInitialsView_text = 0x7F0400C3;
        public static final int circleInitialsView_textColor = 0x7F0400C4;
        public static final int circleInitialsView_textSize = 0x7F0400C5;

        private attr() {

        }
    }

    public static final class string
    {
        public static final int app_name = 0x7F120099;

        private string() {

        }
    }

    public static final class styleable
    {
        public static final int[] circleInitialsView_attrs = {0x7F0400C1,
                                                             0x7F0400C2,
                                                             0x7F0400C3,
                                                             0x7F0400C4,
                                                             0x7F0400C5};
        public static final int circleInitialsView_attrs_circleInitialsView_avatar = 0;
        public static final int circleInitialsView_attrs_circleInitialsView_backgroundColor = 1;
        public static final int circleInitialsView_attrs_circleInitialsView_text = 2;
        public static final int circleInitialsView_attrs_circleInitialsView_textColor = 3;
        public static final int circleInitialsView_attrs_circleInitialsView_textSize = 4;

        private styleable() {

        }
    }
}
