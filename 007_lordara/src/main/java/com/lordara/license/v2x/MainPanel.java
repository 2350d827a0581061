/*
 * Main menu panel of the license console tool, with four menu entries. The constructor adds each
 * Menu as a component and registers the panel as its listener, and childAction compares the event
 * source against the menu fields to choose an action: print a license file's content, switch to
 * ManagePanel, print JVM and system details with local IP addresses, or exit the JVM. helpMode
 * prints a help text for the entries.
 */
package com.lordara.license.v2x;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.LocalSystem;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

class MainPanel extends INIConPanel {

    /**
     * Passed to the superclass constructor as this panel's key.
     */
    final static String key = "메인";

    Menu viewLicense = new Menu("라이센스 정보 출력");

    Menu manageLicense = new Menu("라이센스 정책 파일 관리");

    Menu systemInfo = new Menu("시스템 정보 보기");

    Menu exit = new Menu("관리툴 종료");

    /**
     * Prints every system property; it plays no part in the menu flow.
     */
    public static void main(String[] args) {
        System.out.println(System.getProperties());
    }

    MainPanel() {
        super(key);
        addComponent(viewLicense);
        addComponent(manageLicense);
        addComponent(systemInfo);
        addComponent(exit);
        // Each menu reports to this panel, and childAction tells them apart by comparing the event
        // source with these fields.
        viewLicense.addActionListener(this);
        manageLicense.addActionListener(this);
        systemInfo.addActionListener(this);
        exit.addActionListener(this);
    }

    public void childAction(ActionEvent e) {

        if (e.getSource().equals(viewLicense)) {

            LicenseFileLoader flp = new LicenseFileLoader();

            INIConUtil.println("라이센스 파일경로를 입력하십시오.");
            String path = INIConUtil.getInput("파일 경로");

            InputStream in = null;
            try {
                // Empty input falls back to "lordara.lic", resolved against the working directory.
                if (path.trim().equals("")) {
                    path = "lordara.lic";
                }

                File f = new File(path);
                // A missing path, a directory or an unreadable file prints a message and returns
                // instead of throwing.
                if (!f.isFile()) {
                    INIConUtil.printEnter("(" + path + ") 파일이 존재하지 않습니다.");
                    return;
                } else if (!f.canRead()) {
                    INIConUtil.printEnter("(" + path + ") 파일을 읽을 수 없습니다." + " 권한을 확인하여 보십시오.");
                    return;
                }

                in = new FileInputStream(path);
                try {
                    // An invalid signature asks the user whether to go on, and a refusal returns,
                    // with finally still closing the stream; any other LicenseException only
                    // prints its trace and the content is printed anyway.
                    flp.load(in);
                } catch (LicenseException le) {
                    if (le.getErrorCode() == LicenseException.INVALID_SIGN) {
                        if (!INIConUtil.isSelectedYes("전자서명이 올바르지 않습니다."
                                 + " 계속 읽으시겠습니까?")) {
                            return;
                        }
                    } else {
                        le.printStackTrace();
                    }
                }

                // Prints whatever content the loader holds, even after a load error that was not a
                // signature error.
                e.getSystem().getOutputHandle().println(flp.getContent().toString() + "\n\n");
                INIConUtil.printEnter(null);

            } catch (Exception ioe) {
                // Any other failure, including I/O errors while opening, only prints its stack
                // trace.
                ioe.printStackTrace();
            } finally {
                // Runs on every path, including the early returns above, and swallows any error
                // from close.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ee) {
                    // ignore;
                }
            }

        } else if (e.getSource().equals(manageLicense)) {

            // Replaces the current panel with a new ManagePanel.
            e.getSystem().setPanel(INIConPanel.createPanel(ManagePanel.class));

        } else if (e.getSource().equals(systemInfo)) {

            // A property that is not set prints as "null" through string concatenation.
            Properties prop = System.getProperties();

            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("** Java Info ");
            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("* version : " + prop.getProperty("java.vm.version"));
            INIConUtil.println("* vendor : " + prop.getProperty("java.vm.vendor"));
            INIConUtil.println("* vendor(specification) : "
                 + prop.getProperty("java.vm.specification.vendor"));
            INIConUtil.println("* IO Temporary path : "
                 + prop.getProperty("java.io.tmpdir"));
            INIConUtil.println("* home : " + prop.getProperty("java.home"));
            INIConUtil.println("* extension library path : " + prop.getProperty("java.ext.dirs"));
            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("** System Info ");
            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("* architecture : " + prop.getProperty("os.arch"));
            INIConUtil.println("* OS : " + prop.getProperty("os.name"));
            INIConUtil.println("* OS Version : " + prop.getProperty("os.version"));
            INIConUtil.println("* File encoding : " + prop.getProperty("file.encoding"));
            INIConUtil.println("* User name : " + prop.getProperty("user.name"));
            INIConUtil.println("* User lang : " + prop.getProperty("user.language"));
            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("** IP Address ");
            INIConUtil.println("*-------------------------------------------");

            // The addresses go to System.out, not through INIConUtil; a null or empty array prints
            // no lines under the heading.
            String[] ips = LocalSystem.getLocalHostAddress();
            if (ips != null && ips.length > 0) {
                for (int i = 0; i < ips.length; i++) {
                    System.out.println("* \"" + ips[i] + "\"");
                }
            }

            INIConUtil.printEnter(null);

        } else if (e.getSource().equals(exit)) {
            // Ends the whole JVM with status 0.
            System.exit(0);
        }
    }

    /**
     * 각 메뉴 정보에 대한 도움말을 출력한다.
     */
    public void helpMode(ConsoleSystem sys) {
        // Builds the whole help text in one buffer and prints it with a single call.
        StringBuffer sb = new StringBuffer();
        sb.append("\n\n\n");
        sb.append("\t(1) 라이센스 정보 출력\n");
        sb.append("\t\t- 라이센스 정보를 출력합니다.\n");
        sb.append("\t(2) 라이센스 정책 파일 관리\n");
        sb.append("\t\t- 라이센스 파일을 생성합니다.\n");
        sb.append("\t(3) 관리툴 종료\n");
        sb.append("\t\t- 프로그램을 종료합니다.\n");
        INIConUtil.println(sb.toString());
        INIConUtil.printEnter(null);
    }
}
