package com.ralnetro.cubepuzzlefree;

public final class R {

    public static final class attr {
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131034112;
        public static final int ga_reportUncaughtExceptions = 2131034113;
    }

    public static final class drawable {
        public static final int cthx = 2130837504;
        public static final int cthxb = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int matrixenginelogo = 2130837507;
    }

    public static final class id {
        public static final int MatrixEngine_logo = 2131165184;
    }

    public static final class layout {
        public static final int main = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2130968577;
        public static final int dialog_cancel_msg = 2130968586;
        public static final int dialog_cancel_title = 2130968585;
        public static final int dialog_error_msg = 2130968584;
        public static final int dialog_error_title = 2130968583;
        public static final int dialog_exit_msg = 2130968582;
        public static final int dialog_exit_title = 2130968581;
        public static final int dialog_sd_state_msg = 2130968588;
        public static final int dialog_sd_state_title = 2130968587;
        public static final int ga_trackingId = 2130968576;
        public static final int logo_image = 2130968578;
        public static final int no = 2130968580;
        public static final int yes = 2130968579;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
