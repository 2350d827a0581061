/*
 * Builds a substitution over 94 printable ASCII characters from a seed and maps strings both ways.
 * make shuffles perCharSet within the digit, uppercase, lowercase and symbol groups. encode maps
 * index j of originCharSet to perCharSet[j], and decode reverses it.
 */
package com.lordara.license.crypto;

/*
 * 아스키 문자코드 0x21~0x7E 범위의 문자를 치환하기 위한 테이블을 생성한다. 
 * 
 */
class PermutationTable {

    private char[] perCharSet = new char[94];
    private char[] originCharSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();

    /**
     * @param seed initial seed value for random
     */

    PermutationTable(int seed) {
        make(seed);
    }


    /*
     * 시드로 임의의 치환 테이블을 생성한다. 숫자, 대문자, 소문자, 기호 그룹 안에서만 섞는다.
     */
    protected void make(int seed) {

        E2ERandom random = new E2ERandom();
        random.init(seed);
        int[] counters = new int[]{10, 26, 26, 32};                                // 숫자, 대문자, 소문자, 기호
        String originChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
        int offset = 0;
        for (int k = 0; k < counters.length; k++) {
            // count is read before the loop because counters[k] drops each step to the number of
            // group characters still unused.
            int count = counters[k];
            for (int i = 0; i < count; ++i, ++offset) {
                // Used characters are removed, so the current group's unused characters sit at the
                // front of originChars and r stays inside the group. For digits, r first ranges
                // over 0..9, then 0..8.
                int r = (random.next() % counters[k]);
                perCharSet[offset] = originChars.charAt(r);
                counters[k]--;
                originChars = originChars.substring(0, r) + originChars.substring(r + 1);
            }
        }
    }

    /*
     * @param in1 encoding string
     */
    String encode(String in1) {
        if (in1 == null || in1.length() == 0) {
            return in1;
        }

        StringBuffer oStr = new StringBuffer();
        int i, j;
        for (i = 0; i < in1.length(); ++i) {
            for (j = 0; j < originCharSet.length; j++) {
                if (originCharSet[j] == in1.charAt(i)) {
                    oStr.append(perCharSet[j]);
                    break;
                }
            }
            // j reaches the array length only when no match broke the loop; such characters become
            // '\0', so the output keeps the input's length.
            if (j == originCharSet.length) {
                oStr.append('\0');
            }
        }
        return oStr.toString();
    }

    /*
     * @param in1     encoded string
     */
    String decode(String in1) {
        if (in1 == null || in1.length() == 0) {
            return in1;
        }

        StringBuffer oStr = new StringBuffer();
        int i, j;
        for (i = 0; i < in1.length(); ++i) {
            for (j = 0; j < perCharSet.length; j++) {
                if (perCharSet[j] == in1.charAt(i)) {
                    oStr.append(originCharSet[j]);
                    break;
                }
            }
            // A '\0' produced by encode is not in perCharSet, so it decodes to '\0' again.
            if (j == perCharSet.length) {
                oStr.append('\0');
            }
        }
        return oStr.toString();
    }
}
