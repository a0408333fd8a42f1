package net.utils;

import java.text.Normalizer;

public class VNCharacterUtils
{
	/**
	 * Bỏ dấu tiếng Việt: "Tổng hợp dữ liệu" thành "Tong hop du lieu"
	 */
	public static String removeAccent(String s) {
		String nfd = Normalizer.normalize(s, Normalizer.Form.NFD);
		return nfd.replaceAll("\\p{M}", "").replace('Đ', 'D').replace('đ', 'd');
	}
}
