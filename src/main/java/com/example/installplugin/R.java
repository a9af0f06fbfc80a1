package com.example.installplugin;

public final class R {

    private R() {}

    @SuppressWarnings("unused")
    public static final class xml {
        private xml(){}
        public static final int provider_install_paths = 0x7f140008;
    }

}
