package InternetRadio.all.bean;

/**
 * 最近一次定位得到的地址（单例）。
 */
public class LocationItem {

	private static LocationItem gInstance = null;

	private String addrStr = "";
	private String city = "";
	private String province = "";

	/**
	 * Created on first use. Synchronized so concurrent first calls share one instance; the fields
	 * start as "" until a location is stored.
	 */
	public static synchronized LocationItem getInstance() {
		if (gInstance == null) {
			gInstance = new LocationItem();
		}
		return gInstance;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
