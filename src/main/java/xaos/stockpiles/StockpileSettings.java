package xaos.stockpiles;

public class StockpileSettings {

	private final String type;

	public StockpileSettings(String type) {
		this.type = type;
	}

	/**
	 * What the stockpile takes, or null when it is not set.
	 */
	public String getType() {
		return type;
	}
}
