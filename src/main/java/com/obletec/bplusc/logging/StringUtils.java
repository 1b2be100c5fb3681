package com.obletec.bplusc.logging;

/**
 * Small string helpers: number parsing with fallbacks, SQL escaping, text cleanup and URL checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Parses a decimal int; null, blank or malformed text gives the fallback. */
    public static int parseInt(String s, int fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseIntOrDefault(String s, int fallback) {
        return parseInt(s, fallback);
    }

    public static int toInt(String s, int fallback) {
        return parseInt(s, fallback);
    }

    /** A result code as a number; anything that isn't one gives -1. */
    public static int toInt(String s) {
        return parseInt(s, -1);
    }

    public static int parseCode(String code) {
        return toInt(code);
    }

    public static int parseStatus(String status) {
        return toInt(status);
    }

    public static int parseStatusCode(String status) {
        return toInt(status);
    }

    public static int toStatusCode(String status) {
        return toInt(status);
    }

    public static int getRequestCode(String code) {
        return toInt(code);
    }

    public static int getContentKind(String contentType) {
        return toInt(contentType);
    }

    public static int parseType(String type) {
        return toInt(type);
    }

    public static int lookup(String number) {
        return toInt(number);
    }

    /** Parses a decimal long; null, blank or malformed text gives 0. */
    public static long toLong(String s) {
        if (s == null) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Parses a decimal number; null, blank or malformed text gives the fallback. */
    public static double parseDouble(String s, double fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static double parseDoubleOrDefault(String s, double fallback) {
        return parseDouble(s, fallback);
    }

    public static double toDouble(String s, double fallback) {
        return parseDouble(s, fallback);
    }

    /** A charge mode or similar code as a number; null, empty, "null" or other text gives 0. */
    public static int normalize(String s) {
        return parseInt(s, 0);
    }

    /** Prefixes a LIKE wildcard with the escape character, a newline (queries use ESCAPE '\\n'). */
    public static String escapeChar(String s, char wildcard) {
        if (s == null) {
            return null;
        }
        return s.replace(String.valueOf(wildcard), "\n" + wildcard);
    }

    /** Turns line breaks and tabs into spaces and collapses runs of spaces. */
    public static String formatText(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("[\\r\\n\\t]+", " ").replaceAll(" {2,}", " ");
    }

    /** Text as it is sent: line breaks and tabs as spaces, runs of spaces collapsed, trimmed. */
    public static String normalizeText(String s) {
        return formatText(s).trim();
    }

    /** Drops markup tags and trims. */
    public static String cleanText(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("<[^>]*>", "").trim();
    }

    /** True for a resource fetched over the network, as opposed to a local error page. */
    public static boolean isUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isValidUrl(String url) {
        return isUrl(url);
    }

    public static boolean isPageUrl(String url) {
        return isUrl(url);
    }

    public static boolean isPageResource(String url) {
        return isUrl(url);
    }

    public static boolean isPageReadyUrl(String url) {
        return isUrl(url);
    }
}
