/*
 * Chooses what to do with the database schema at startup: nothing, or updating it to match the
 * entities. buildWithUpdate stores the "update" code, and getStrategy maps the stored text back to
 * an enum value.
 */
package bradaza.core.conf;

/**
 * 数据库结构类型
 */
public class DatabaseSchemaConf extends BaseConf {

	public enum Strategy {
		None("none", "不对数据库架构进行任何操作"), Update("update", "更新数据库架构，保持和Entity一致"),;

		private String code;
		private String text;

		public String getCode() {
			return code;
		}

		public String getText() {
			return text;
		}

		Strategy(String code, String text) {
			this.code = code;
			this.text = text;
		}
	}

	private static String KeyEnable = "sunboxsoft.database-schema";

	private DatabaseSchemaConf() {
	}

	public static DatabaseSchemaConf buildWithUpdate() {
		DatabaseSchemaConf conf = new DatabaseSchemaConf();
		conf.set(KeyEnable, Strategy.Update.getCode());
		return conf;
	}

	/**
	 * Matching is exact. An absent key or any code other than "update" gives None, never null.
	 */
	public Strategy getStrategy() {
		String code = getString(KeyEnable);
		if (Strategy.Update.getCode().equals(code)) {
			return Strategy.Update;
		} else {
			return Strategy.None;
		}
	}

}
