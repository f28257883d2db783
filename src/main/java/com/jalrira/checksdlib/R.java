package com.jalrira.checksdlib;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f02008a;
    }
    public static final class string {
    	 public static final int SDCardMounted = 0x7f070016;
    	 public static final int SDCardBadRemoval = 0x7f070014;
    	 public static final int SDCardChecking = 0x7f070015;
    	 public static final int SDCardNOFS = 0x7f070017;
    	 public static final int SDCardReadOnly = 0x7f070018;
    	 public static final int SDCardRemoved = 0x7f070019;
    	 public static final int SDCardShared = 0x7f07001a;
    	 public static final int SDCardUnMountable = 0x7f07001b;
    	 public static final int SDCardUnMounted = 0x7f07001c;
    	 public static final int SDCardUnknownError = 0x7f07001d;
    }
}
