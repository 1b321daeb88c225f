package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int cardBackgroundColor = 0x7F040079;
        public static final int cardCornerRadius = 0x7F04007A;
        public static final int cardElevation = 0x7F04007B;
        public static final int cardMaxElevation = 0x7F04007D;
        public static final int cardPreventCornerOverlap = 0x7F04007E;
        public static final int cardUseCompatPadding = 0x7F04007F;
        public static final int cardViewStyle = 0x7F040080;
        public static final int contentPadding = 0x7F0400DA;
        public static final int contentPaddingBottom = 0x7F0400DB;
        public static final int contentPaddingLeft = 0x7F0400DD;
        public static final int contentPaddingRight = 0x7F0400DE;
        public static final int contentPaddingTop = 0x7F0400E0;
    }

    public static final class color {
        private color() {
        }

        public static final int cardview_dark_background = 0x7F060031;
        public static final int cardview_light_background = 0x7F060032;
        public static final int cardview_shadow_end_color = 0x7F060033;
        public static final int cardview_shadow_start_color = 0x7F060034;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 0x7F070054;
        public static final int cardview_default_elevation = 0x7F070055;
        public static final int cardview_default_radius = 0x7F070056;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_CardView = 0x7F120010;
        public static final int CardView = 0x7F1200E6;
        public static final int CardView_Dark = 0x7F1200E7;
        public static final int CardView_Light = 0x7F1200E8;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CardView = {
                /* This references compatibility library and Android */
                android.R.attr.minWidth,
                android.R.attr.minHeight,
                R.attr.cardBackgroundColor,
                R.attr.cardCornerRadius,
                R.attr.cardElevation,
                R.attr.cardMaxElevation,
                R.attr.cardPreventCornerOverlap,
                R.attr.cardUseCompatPadding,
                R.attr.contentPadding,
                R.attr.contentPaddingBottom,
                R.attr.contentPaddingLeft,
                R.attr.contentPaddingRight,
                R.attr.contentPaddingTop
        };

        public static final int CardView_android_minWidth = 0;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }
}
