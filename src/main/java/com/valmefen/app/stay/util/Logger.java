/*
 * Logging helpers whose five level methods have empty bodies, so every call through them is
 * discarded. A formatter also lays a JSON string out on separate indented lines.
 */
package com.valmefen.app.stay.util;

public class Logger {

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    /**
     * @param jsonStr 가져온 json 스트링이여야 함.
     * @return json 파싱한 텍스트 출력
     * @throws NullPointerException
     */
    public static String parseToJsonTree(String jsonStr) throws NullPointerException{
        // Works character by character, not as a real parser. After { or [ and after a comma it
        // starts a new line indented four spaces per depth, and before } or ] it drops a level, so
        // brackets or commas inside string values get split too. For example {"a":1} becomes {, a
        // line of four spaces and "a":1, then }. A null argument throws NullPointerException at
        // length().
        StringBuffer jsonICanRead = new StringBuffer();

        int depth = 0;
        for (int i = 0; i < jsonStr.length(); i++)
        {
            String tempJson = jsonStr.substring(i, i + 1);

            if (tempJson.equals("{") || tempJson.equals("["))
            {
                jsonICanRead.append(tempJson).append("\n");
                depth++;

                for (int j = 0; j < depth; j++)
                {
                    jsonICanRead.append("    ");
                }
            }
            else if (tempJson.equals("}") || tempJson.equals("]"))
            {
                jsonICanRead.append("\n");
                depth--;

                for (int j = 0; j < depth; j++)
                {
                    jsonICanRead.append("    ");
                }

                jsonICanRead.append(tempJson);
            }
            else if (tempJson.equals(","))
            {
                jsonICanRead.append(tempJson).append("\n");

                for (int j = 0; j < depth; j++)
                {
                    jsonICanRead.append("    ");
                }
            }
            else
            {

                jsonICanRead.append(tempJson);
            }
        }
        return jsonICanRead.toString();
    }
}
