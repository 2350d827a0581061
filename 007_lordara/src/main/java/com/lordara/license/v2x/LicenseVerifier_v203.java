/*
 * Enforces a product's license policy at run time in three steps run by doVerify: a host check, a
 * validity period check and a class/method access check. The period and access steps read a level
 * from the Product: zero or less skips the step, 1 prints a warning to outStream and carries on, 2
 * throws LicenseException, and any other value throws INVALID_LICENSEFILE. PeriodChecker is asked
 * through isNeedCheck whether a key must be checked now, and a passed check is recorded with
 * putHistroy. The class and method being checked are taken from the current stack, so doVerify has
 * to be called directly by the client code whose access is being tested.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

class LicenseVerifier_v203 implements LicenseVerifier {

    /**
     * Receives the level-1 warnings; it starts as System.out and is replaced through setOut.
     */
    PrintStream outStream = null;

    Product prd = null;

    PeriodChecker pChecker = null;

    LicenseVerifier_v203(Product prd, PeriodChecker pChecker) {
        this.prd = prd;
        this.pChecker = pChecker;
        this.outStream = System.out;
    }

    /**
     * 라이센스 정책 관련 인증 프로세스를 수행합니다.
     * 
     * @throws LicenseException
     */
    public void doVerify() throws LicenseException {
        // Runs host, period, then access; an exception from an earlier step stops the later ones.
        checkHost();
        checkValidate();
        checkAccess();
    }

    void checkHost() throws LicenseException {
        // Only level 1 is handled here, and a missing grant list only prints a message, so this
        // step never throws.
        if (prd.getIpCheckLevel() == 1) {
            if (prd.getGrantIPs() == null) {
                outStream.println(prd.getName() + " (은)는 본 호스트에 허용된 라이센스 제품이 아닙니다.");
                return;
            }
        }
    }

    /**
     * 유효기간 정책 인증 처리
     * 
     * @throws LicenseException
     */
    public void checkValidate() throws LicenseException {

        // A level of zero or less turns the period check off completely, including the history
        // record.
        if (prd.getValidDateCheckLevel() <= 0) {
            return;
        }

        // When the checker reports that "validate" needs no check now, this returns before any
        // date test and records no history.
        if (!pChecker.isNeedCheck("validate")) {
            return;
        }

        Date from = prd.getBeforeDate();
        Date to = prd.getAfterDate();
        // If either bound is null the date test is skipped, but history is still recorded below.
        if (from != null && to != null) {
            KSDateFormat adf = new KSDateFormat("yyyy.MM.dd-HH:mm:ss");
            // 실제 만료시점 체크
            Date now = new Date();
            // Both bounds are inclusive, since compareTo returns 0 on equality; only a time before
            // from or after to fails.
            if (now.compareTo(from) < 0 || now.compareTo(to) > 0) {
                if (prd.getValidDateCheckLevel() == 1) {
                    outStream.println(prd.getName() + " (은)는 라이센스 기간에 유효하지 않습니다. (시작일:" + adf.format(from) + ", 만료일:"
                         + adf.format(to) + ")");
                    // Level 1 returns here without recording history, so the period is checked
                    // again on the next call.
                    return;
                } else 
                if (prd.getValidDateCheckLevel() == 2) {
                    throw new LicenseException(LicenseException.NOT_VALID_DATE, adf.format(from) + "~"
                         + adf.format(to));
                }
                else
				{
					// Reached for any positive level other than 1 or 2, for example 3, because
					// levels of zero or less returned earlier.
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "invalid check.validdate.level=" + prd.getValidDateCheckLevel());
				}
            }
        }

        // 만료시점 체크후 이력 기록
        pChecker.putHistroy("validate");
    }

    /**
     * 클래스/메소드 기반의 접근 가능여부를 체크한다.
     * 
     * @throws LicenseException
     */
    public void checkAccess() throws LicenseException {

        // Shared by the block and access phases so that the stack is read at most once per call.
        String cls = null;
        String method = null;

        // CHECK BLOCKS
        if (prd.getBlockCheckLevel() > 0) {

            String[] stack = getStack();

            cls = stack[0];
            method = stack[1];

            // The block key is prefixed with '!' so that the checker keeps it apart from the
            // access key of the same method.
            if (!pChecker.isNeedCheck('!' + cls + '.' + method)) {
                return;
            }

            // True means the caller matched a block entry, not that access was allowed.
            boolean granted = false;

            List grants = prd.getBlockAccess();
            if (grants != null) {
                for (int i = 0; i < grants.size(); i++) {
                    // Entries are "class" or "class{m1|m2}"; for "com.x.Foo{run|stop}", refClass
                    // is "com.x.Foo" and refMethod is "run|stop", so a caller Foo.stop is blocked,
                    // while an entry without braces blocks every method of the class.
                    String line = (String) grants.get(i);
                    // 조건1. 해당 클래스와 메소드가 일치한다.
                    int f = line.indexOf("{");
                    int l = line.indexOf("}");
                    String refClass = line;
                    String refMethod = null;
                    if (f != -1) {
                        refClass = line.substring(0, f);
                        refMethod = line.substring(f + 1, l);
                    }

                    if (refClass.equals(cls)) {
                        // 차단되는 클래스에 대해서 메소드 범위가 나열되어 있다.
                        if (refMethod != null) {
                            StringTokenizer st = new StringTokenizer(refMethod, "|");
                            while (st.hasMoreTokens()) {
                                String token = st.nextToken();
                                if (method.trim().equals(token.trim())) {
                                    // Access 배제
                                    granted = true;
                                }
                            }
                        } else  { // 특정 메소드에 대한 제한이 없다면.. 모두 거부
                        	granted = true;
                        }
                    }
                }
            }

            // At level 1 this prints and returns, which skips both the history record and the
            // whole access phase below.
            if (granted)
			{
				if (prd.getBlockCheckLevel() == 1) {
					outStream.println(cls + "." + method + " 접근은 라이센스 정책에 유효하지 않습니다..");
					return;
				}else {
					if (prd.getBlockCheckLevel() == 2) {
						throw new LicenseException(LicenseException.NOT_GRANTED_ACCESS, "!" + cls
								+ "{" + method + "}");
					}else {
						throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
								"invalid block.access.level=" + prd.getBlockCheckLevel());
					}
				}
			}
			
			// 접근 이력 기록
            pChecker.putHistroy(cls + "." + method);
        }

        // CHECK ACCESS
        if (prd.getAccessCheckLevel() <= 0) {
            return;
        }

        // The stack is read here only when the block phase was off and did not already fill cls
        // and method.
        if (cls == null) {
            String[] stack = getStack();

            cls = stack[0];
            method = stack[1];
        }

        // The access key carries no '!' prefix, so its history is separate from that of the block
        // phase.
        if (!pChecker.isNeedCheck(cls + '.' + method)) {
            return;
        }

        List grants = prd.getGrantAccess();
        // With no grant list every call is allowed, and this returns without recording history.
        if (grants == null) {
            // 접근 권한 정책이 없으므로, 제약이 없다.
            // 즉, 모든 접근이 가능하다.
            return;
        }

        // The first entry that allows the caller records history and returns; a class match whose
        // method list lacks the method keeps scanning, so "Foo{run}" followed by "Foo{stop}" still
        // lets Foo.stop through.
        for (int i = 0; i < grants.size(); i++) {
            String line = (String) grants.get(i);
            // 조건1. 해당 클래스와 메소드가 일치한다.
            int f = line.indexOf("{");
            int l = line.indexOf("}");
            String refClass = line;
            String refMethod = null;
            if (f != -1) {
                refClass = line.substring(0, f);
                refMethod = line.substring(f + 1, l);
            }

            if (refClass.equals(cls)) {
                // 매치
                if (refMethod == null) {
                    pChecker.putHistroy(cls + "." + method);
                    return;
                }
                // 허용되는 클래스에 대해서 메소드 범위가 나열되어 있다.
                StringTokenizer st = new StringTokenizer(refMethod, "|");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (method.trim().equals(token.trim())) {
                        // Access .. 즉 접근 이력 기록
                        pChecker.putHistroy(cls + "." + method);
                        return;
                    }
                }
            }

        }

        // Reached only when no entry allowed the class and method.
        if (prd.getAccessCheckLevel() == 1) {
            outStream.println(cls + "." + method + " 접근은 라이센스 정책에 유효하지 않습니다.");
        } else if (prd.getAccessCheckLevel() == 2) {
            throw new LicenseException(LicenseException.NOT_GRANTED_ACCESS, cls + "{" + method
                 + "}");
        } else {
            throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
                    "invalid check.access.level=" + prd.getAccessCheckLevel());
        }
    }

    /**
     * Offset into the printed stack text where the caller frame begins; it is static, so it is
     * computed once and then shared by every instance.
     */
    private static int STATIC_STACK_POS = -1;

    private String[] getStack() {
        // On Java 1.4 or later, StackTraceElement gives the frames directly; older runtimes fall
        // back to parsing printed text.
        if (LocalSystem.getJavaVersion() >= 1.4f) {
            return getStackJ14H();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        Throwable t = new Throwable();
        t.printStackTrace(pw);
        String stackTrace = sw.toString();

        if (STATIC_STACK_POS == -1) {
            // Finds the first "at " after the doVerify frame, which is the frame of doVerify's
            // caller, and adds 3 to skip the "at " itself.
            STATIC_STACK_POS = stackTrace.indexOf("at ", stackTrace.indexOf(" com.lordara.license.v2x.LicenseVerifier_v203.doVerify"))
                    + 3;
            if (STATIC_STACK_POS == -1) {
                System.out.println("Can't find com.lordara.license.v2x.LicenseVerifier_v203.class stack."
                         + " \n\t -> Except this class from obfuscate list.");
            }
        }

        // For a frame "com.x.Foo.run(Foo.java:10)", methodStart is the index of "(" and classEnd
        // is the last "." before it, which gives "com.x.Foo" and "run".
        int methodStart = stackTrace.indexOf("(", STATIC_STACK_POS);
        int classEnd = stackTrace.lastIndexOf(".", methodStart);
        String[] r = {
                stackTrace.substring(STATIC_STACK_POS, classEnd),
                stackTrace.substring(classEnd + 1, methodStart)
        };
        return r;
    }

    /**
     * Index 4 depends on the exact call chain getStackJ14H, getStack, checkAccess, doVerify,
     * caller; adding or removing a frame in this chain, or calling checkAccess directly, moves the
     * result to the wrong frame.
     */
    private String[] getStackJ14H() {
        Throwable t = new Throwable();
        StackTraceElement[] stElements = t.getStackTrace();
        // 0:getStackJ14H()/private
        // 1:getStack()/private
        // 2:checkAccess()/public
        // 3:doVerify()/public
        // 4:Real Client Class/Method
        String[] r = {
                stElements[4].getClassName(), stElements[4].getMethodName()
        };
        return r;
    }

    /**
     * A stream that is not already a PrintStream is wrapped in a new one.
     */
    public void setOut(OutputStream out) {
        if (out instanceof PrintStream) {
            this.outStream = (PrintStream) out;
        } else {
            this.outStream = new PrintStream(out);
        }
    }

}
