package com.jalrira.uitools;

public final class R {
    public static final class attr {
        /** 初期値(スクロールバーの位置。最小値からの増分。)(ex.初期値50として最小値が100の時にスクロールバーは50/(200-100)のところにくる)
         */
        public static final int defaultValue=0x7f0100d3;
        /** スクロールバー右端の表示文字列
         */
        public static final int maxString=0x7f0100d5;
        /** スクロールバーの最大値（例えば-90～90 degreeまでなら最大値180、最小値-90となる）
         */
        public static final int maxValue=0x7f0100d2;
        /** スクロールバー左端の表示文字列
         */
        public static final int minString=0x7f0100d4;
        /** スクロールバーの最小値
         */
        public static final int minValue=0x7f0100d1;
        /**  右端にスクロールバーの現在値を表示するか
         */
        public static final int showCurrentValue=0x7f0100d6;
    }
    public static final class color {
        public static final int firstFaceBox=0x7f0d0016;
        public static final int forthFaceBox=0x7f0d0019;
        public static final int secondFaceBox=0x7f0d0035;
        public static final int thirdFaceBox=0x7f0d003e;
    }
    public static final class drawable {
        public static final int progress_vertical=0x7f0200b4;
        public static final int seek_thumb=0x7f0200cd;
        public static final int seek_thumb_normal=0x7f0200ce;
        public static final int seek_thumb_normal_wide=0x7f0200cf;
        public static final int seek_thumb_pressed=0x7f0200d0;
        public static final int seek_thumb_pressed_wide=0x7f0200d1;
        public static final int seek_thumb_selected=0x7f0200d2;
        public static final int seek_thumb_selected_wide=0x7f0200d3;
        public static final int seek_thumb_wide=0x7f0200d4;
        public static final int timepicker_down_btn=0x7f0200e9;
        public static final int timepicker_down_disabled=0x7f0200ea;
        public static final int timepicker_down_disabled_focused=0x7f0200eb;
        public static final int timepicker_down_normal=0x7f0200ec;
        public static final int timepicker_down_pressed=0x7f0200ed;
        public static final int timepicker_down_selected=0x7f0200ee;
        public static final int timepicker_input=0x7f0200ef;
        public static final int timepicker_input_disabled=0x7f0200f0;
        public static final int timepicker_input_normal=0x7f0200f1;
        public static final int timepicker_input_pressed=0x7f0200f2;
        public static final int timepicker_input_selected=0x7f0200f3;
        public static final int timepicker_up_btn=0x7f0200f4;
        public static final int timepicker_up_disabled=0x7f0200f5;
        public static final int timepicker_up_disabled_focused=0x7f0200f6;
        public static final int timepicker_up_normal=0x7f0200f7;
        public static final int timepicker_up_pressed=0x7f0200f8;
        public static final int timepicker_up_selected=0x7f0200f9;
    }
    public static final class id {
        public static final int decrement=0x7f0e008d;
        public static final int increment=0x7f0e008b;
        public static final int picker2=0x7f0e008e;
        public static final int timepicker_input=0x7f0e008c;
    }
    public static final class layout {
        public static final int main=0x7f03002a;
        public static final int number_picker=0x7f030034;
        public static final int number_picker2=0x7f030035;
    }
    public static final class styleable {
        /** Attributes that can be used with a ProgressBar.
         
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ProgressBar_android_max com.jalrira.featool:android_max}</code></td><td> Defines the maximum value the progress can take.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_maxHeight com.jalrira.featool:android_maxHeight}</code></td><td> Defines the maximum height the progress can take.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_maxWidth com.jalrira.featool:android_maxWidth}</code></td><td> Defines the maximum width the progress can take.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_minHeight com.jalrira.featool:android_minHeight}</code></td><td> Defines the minimum height the progress can take.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_minWidth com.jalrira.featool:android_minWidth}</code></td><td> Defines the minimum width the progress can take.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_progress com.jalrira.featool:android_progress}</code></td><td> Defines the default progress value, between 0 and max.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_progressDrawable com.jalrira.featool:android_progressDrawable}</code></td><td> Defines the drawable used for the progress mode.</td></tr>
           <tr><td><code>{@link #ProgressBar_android_secondaryProgress com.jalrira.featool:android_secondaryProgress}</code></td><td> Defines the default progress value, between 0 and max.</td></tr>
           </table>
           @see #ProgressBar_android_max
           @see #ProgressBar_android_maxHeight
           @see #ProgressBar_android_maxWidth
           @see #ProgressBar_android_minHeight
           @see #ProgressBar_android_minWidth
           @see #ProgressBar_android_progress
           @see #ProgressBar_android_progressDrawable
           @see #ProgressBar_android_secondaryProgress
         */
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        /**
          <p>
          @attr description
          Defines the maximum value the progress can take.
           */
        public static final int ProgressBar_android_max = 2;
        /**
          <p>
          @attr description
          Defines the maximum height the progress can take.
           */
        public static final int ProgressBar_android_maxHeight = 1;
        /**
          <p>
          @attr description
          Defines the maximum width the progress can take.
           */
        public static final int ProgressBar_android_maxWidth = 0;
        /**
          <p>
          @attr description
          Defines the minimum height the progress can take.
           */
        public static final int ProgressBar_android_minHeight = 7;
        /**
          <p>
          @attr description
          Defines the minimum width the progress can take.
           */
        public static final int ProgressBar_android_minWidth = 6;
        /**
          <p>
          @attr description
          Defines the default progress value, between 0 and max.
           */
        public static final int ProgressBar_android_progress = 3;
        /**
          <p>
          @attr description
          Defines the drawable used for the progress mode.
           */
        public static final int ProgressBar_android_progressDrawable = 5;
        /**
          <p>
          @attr description
          Defines the default progress value, between 0 and max.
           */
        public static final int ProgressBar_android_secondaryProgress = 4;
        /** Attributes that can be used with a SeekBarPreference.
         
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SeekBarPreference_defaultValue com.jalrira.featool:defaultValue}</code></td><td>初期値(スクロールバーの位置。最小値からの増分。)(ex.</td></tr>
           <tr><td><code>{@link #SeekBarPreference_maxString com.jalrira.featool:maxString}</code></td><td>スクロールバー右端の表示文字列</td></tr>
           <tr><td><code>{@link #SeekBarPreference_maxValue com.jalrira.featool:maxValue}</code></td><td>スクロールバーの最大値（例えば-90～90</td></tr>
           <tr><td><code>{@link #SeekBarPreference_minString com.jalrira.featool:minString}</code></td><td>スクロールバー左端の表示文字列</td></tr>
           <tr><td><code>{@link #SeekBarPreference_minValue com.jalrira.featool:minValue}</code></td><td>スクロールバーの最小値</td></tr>
           <tr><td><code>{@link #SeekBarPreference_showCurrentValue com.jalrira.featool:showCurrentValue}</code></td><td> 右端にスクロールバーの現在値を表示するか</td></tr>
           </table>
           @see #SeekBarPreference_defaultValue
           @see #SeekBarPreference_maxString
           @see #SeekBarPreference_maxValue
           @see #SeekBarPreference_minString
           @see #SeekBarPreference_minValue
           @see #SeekBarPreference_showCurrentValue
         */
        public static final int[] SeekBarPreference = {
            0x7f0100d1, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4,
            0x7f0100d5, 0x7f0100d6
        };
        /**
          <p>初期値(スクロールバーの位置。最小値からの増分。)(ex.初期値50として最小値が100の時にスクロールバーは50/(200-100)のところにくる)
          @attr description
          */
        public static final int SeekBarPreference_defaultValue = 2;
        /**
          <p>スクロールバー右端の表示文字列
          @attr description
          */
        public static final int SeekBarPreference_maxString = 4;
        /**
          <p>スクロールバーの最大値（例えば-90～90 degreeまでなら最大値180、最小値-90となる）
          @attr description
          */
        public static final int SeekBarPreference_maxValue = 1;
        /**
          <p>スクロールバー左端の表示文字列
          @attr description
          */
        public static final int SeekBarPreference_minString = 3;
        /**
          <p>スクロールバーの最小値
          @attr description
          */
        public static final int SeekBarPreference_minValue = 0;
        /**
          <p> 右端にスクロールバーの現在値を表示するか
          @attr description
          */
        public static final int SeekBarPreference_showCurrentValue = 5;
        /** Attributes that can be used with a SeekBar.
         
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SeekBar_android_thumb com.jalrira.featool:android_thumb}</code></td><td> Draws the thumb on a seekbar.</td></tr>
           <tr><td><code>{@link #SeekBar_android_thumbOffset com.jalrira.featool:android_thumbOffset}</code></td><td> An offset for the thumb that allows it to extend out of the range of the track.</td></tr>
           </table>
           @see #SeekBar_android_thumb
           @see #SeekBar_android_thumbOffset
         */
        public static final int[] SeekBar = {
            0x01010142, 0x01010143
        };
        /**
          <p>
          @attr description
          Draws the thumb on a seekbar.
           */
        public static final int SeekBar_android_thumb = 0;
        /**
          <p>
          @attr description
          An offset for the thumb that allows it to extend out of the range of
          the track.
           */
        public static final int SeekBar_android_thumbOffset = 1;
        /** Attributes that are used to style and configure a {@link android.content.Context Context} 	    and the objects they are associated with.
         
           <p>In particular, this class defines the standard attributes that control the look 	    and feel of almost every View or Drawable.</p>
         
         
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Theme_android_disabledAlpha com.jalrira.featool:android_disabledAlpha}</code></td><td>This value is an alpha value between 0 and 1 that is multiplied against 	    			the alpha value for disabled UI elements.</td></tr>
           </table>
           @see #Theme_android_disabledAlpha
         */
        public static final int[] Theme = {
            0x01010033
        };
        /**
          <p>This value is an alpha value between 0 and 1 that is multiplied against
          the alpha value for disabled UI elements.
          <p>May be a floating point value, such as "<code>1.2</code>".
          
          <p>This may be a floating point value, such as "<code>1.2</code>".
          
          
          @attr description
           */
        public static final int Theme_android_disabledAlpha = 0;
    }
}
