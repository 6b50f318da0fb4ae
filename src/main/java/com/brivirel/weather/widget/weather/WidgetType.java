/*
 * Widget kinds, each with an integer code for intent extras, a provider class and layout ids.
 * fromCode maps an extra back to a type.
 */
package com.brivirel.weather.widget.weather;

public enum WidgetType {
    WIDGET_TEXT_WITH_CLOCK(100, ClockWidgetProvider.class, -1, -1),
    WIDGET_WITH_CLOCK(100, ClockWidgetProvider.class, -1, -1),
    WIDGET_ALL(1000, WeatherWidgetProvider.class, -1, -1);

    public final int code;
    public final int layoutId;
    public final int previewLayoutId;
    private Class<? extends WeatherWidgetProvider> providerClass;

    WidgetType(int code, Class<? extends WeatherWidgetProvider> providerClass, int layoutId, int previewLayout) {
        this.code = code;
        this.providerClass = providerClass;
        this.layoutId = layoutId;
        this.previewLayoutId = previewLayout;
    }

    public static WidgetType fromCode(int code) {
        // The first declared type with the code wins. WIDGET_TEXT_WITH_CLOCK and WIDGET_WITH_CLOCK
        // share 100, so fromCode(100) returns WIDGET_TEXT_WITH_CLOCK. Unknown codes fall back to
        // WIDGET_ALL.
        for (WidgetType wt: WidgetType.values()) {
            if (wt.code == code) return wt;
        }
        return WIDGET_ALL;
    }

    public Class<? extends WeatherWidgetProvider> getProviderClass() {
        return providerClass;
    }

    public int getLayoutId() {
		return layoutId;
    }

    public boolean isCustomLayout()	{
		ordinal();
		// Always false, so WeatherInvalidateService never chooses FULL_FORECAST.
		return false;
    }

	public String getCodeKey() {
		StringBuilder builder = new StringBuilder();
		// WIDGET_ALL and WIDGET_WITH_CLOCK use WIDGET_TEXT_WITH_CLOCK's code, so all three types
		// yield the key "100".
		switch( this ) {
			case WIDGET_ALL:
			case WIDGET_WITH_CLOCK:
				builder.append( WIDGET_TEXT_WITH_CLOCK.code );
				break;
			default:
				builder.append(code);
				break;
		}
		return builder.toString();
	}
}
