package cn.brivalio.common.util;

import com.dorrevik.smartng.common.type.AccountType;

import java.util.regex.Pattern;

/**
 * 账号和密码格式
 */
public class AccountUtil {

	private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9]{4,14}$");
	private static final Pattern PASSWORD = Pattern.compile("^.{6,16}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 4-14位字母或数字
	 */
	public static boolean isAvailableUsername(String username) {
		return username != null && USERNAME.matcher(username).matches();
	}

	/**
	 * 6-16位
	 */
	public static boolean isAvailablePassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isPhoneNum(String num) {
		return num != null && PHONE.matcher(num).matches();
	}

	/**
	 * 邮箱、手机号、个性用户名，都不是时返回null
	 */
	public static AccountType getAccountType(String account) {
		if (isEmail(account)) {
			return AccountType.EMAIL;
		} else if (isPhoneNum(account)) {
			return AccountType.MOBILE_NUMBER;
		} else if (isAvailableUsername(account)) {
			return AccountType.USERNAME;
		}
		return null;
	}
}
