/*
 * Holds the intent action and extra names used for the app's broadcasts and intents. Each is built
 * by putting the common prefix from getPrefix() before a short suffix, so ACTION_REGISTER, for
 * example, is the prefix followed by action.register.
 */
package talvimex.sip.utils;

public class ConstValues {

	public static String getPrefix() {
		return "talvimex.sip.";
	}

	public final static String ACTION_REGISTER = getPrefix() + "action.register";
	public final static String ACTION_REGISTER_DATA = getPrefix() + "data.register";
	public final static String ACTION_UPDATE = getPrefix() + "action.update";
	public final static String DATA_UPDATEINFO = getPrefix() + "data.updateinfo";
	public final static String DATA_UPDATE_SHOW_RESULT_DIALOG = getPrefix() + "data.update.show.result.dialog";
	public final static String BALANCE_VALUES = getPrefix() + "data.balance.values";
	public final static String DATA_MONEY = getPrefix() + "data.money";
	public final static String DATA_MONEY_TYPE = getPrefix() + "data.money.type";
}
