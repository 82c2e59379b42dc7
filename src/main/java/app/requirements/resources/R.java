package app.requirements.resources;

/** Resource holder of the requirements screen (RequirementsFragment), pointing at the generated R. */
public final class R {
    private R() {
    }

    public static final class layout {
        public static final int fragment_requirements = com.telrirex.vendeya.R.layout.qrc_requirements_fragment;
    }

    public static final class id {
        public static final int toolbar = com.telrirex.vendeya.R.id.qrc_toolbar;
        public static final int requirement_title = com.telrirex.vendeya.R.id.qrc_requirement_title;
        public static final int requirement_description = com.telrirex.vendeya.R.id.qrc_requirement_description;
        public static final int requirement_image = com.telrirex.vendeya.R.id.qrc_requirement_image;
        public static final int requirement_button = com.telrirex.vendeya.R.id.qrc_requirement_button;
        public static final int requirement_icon = com.telrirex.vendeya.R.id.qrc_requirement_icon;
    }

    public static final class string {
        public static final int requirement_authentication_button = com.telrirex.vendeya.R.string.requirement_authentication_button;
        public static final int requirement_authentication_title = com.telrirex.vendeya.R.string.requirement_authentication_title;
        public static final int requirement_authentication_description = com.telrirex.vendeya.R.string.requirement_authentication_description;
        public static final int requirement_location_title = com.telrirex.vendeya.R.string.requirement_location_title;
        public static final int requirement_location_description = com.telrirex.vendeya.R.string.requirement_location_description;
        public static final int requirement_bluetooth_title = com.telrirex.vendeya.R.string.requirement_bluetooth_title;
        public static final int requirement_bluetooth_description = com.telrirex.vendeya.R.string.requirement_bluetooth_description;
    }

    public static final class drawable {
        public static final int requirement_authentication = com.telrirex.vendeya.R.drawable.payui_authenticationicon;
        public static final int requirement_location = com.telrirex.vendeya.R.drawable.payui_locationicon;
        public static final int requirement_bluetooth = com.telrirex.vendeya.R.drawable.readers_bluetoothicon;
    }
}
