package com.google.vr.widgets.common;

public final class R {

    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 2130837686;
        public static final int quantum_ic_close_white_24 = 2130837687;
        public static final int quantum_ic_fullscreen_white_24 = 2130837688;
        public static final int quantum_ic_info_white_24 = 2130837689;
    }

    public static final class dimen {
        public static final int button_padding = 2131296351;
    }

    public static final class id {
        public static final int control_layout = 2131690039;
        public static final int fullscreen_back_button = 2131690037;
        public static final int fullscreen_button = 2131690041;
        public static final int info_button = 2131690038;
        public static final int vr_mode_button = 2131690040;
        public static final int vrwidget_inner_view = 2131689554;
    }

    public static final class layout {
        public static final int ui_view_embed = 2130968796;
    }

    public static final class style {
        public static final int ControlButton = 2131362020;
    }

}
