/*
 * Converts metric distances and speeds into a chosen unit system and supplies the matching unit
 * labels. Each constant overrides all four methods, and fromString picks a system by its exact
 * name.
 */
package sytator.domod;

/**
 * Standards for converting between metric and imperial units.
 */
public enum UnitsOfMeasurement {
	
	metric {
		@Override
		public double convertMajorDistance(double meters) {
			return meters / 1000;
		}

		@Override
		public String getMajorDistanceUnits() {
			return "km";
		}

		@Override
		public double convertSpeed(double kph) {
			return kph;
		}

		@Override
		public String getSpeedUnits() {
			return "kph";
		}
		
	}, 
	usa {
		@Override
		public double convertMajorDistance(double meters) {
			// Metres to kilometres, then to miles: 1609.344 m gives 1 mi.
			return meters / 1000 / KILOMETRES_PER_MILE;
		}
		@Override
		public String getMajorDistanceUnits() {
			return "mi";
		}
		
		@Override
		public double convertSpeed(double kph) {
			return kph / KILOMETRES_PER_MILE;
		}

		@Override
		public String getSpeedUnits() {
			return "mph";
		}
	};
	
	public static final double KILOMETRES_PER_MILE = 1.609344;

	public abstract double convertMajorDistance(double meters);
	
	public abstract String getMajorDistanceUnits();
	
	public abstract double convertSpeed(double kph);
	
	public abstract String getSpeedUnits();

	/**
	 * Any unmatched name, including null or a different case, falls back to metric.
	 */
	public static UnitsOfMeasurement fromString(String key) {
		try {
			return UnitsOfMeasurement.valueOf(key);
		} catch (Exception ex) {
			return metric;
		}
	}

}
