/*
 * Console panel that keeps a working list of Product entries and lets the user start a new list,
 * load a license file, edit the COMMON entry and per-product entries, preview them and write a
 * license file. The constructor registers this panel as listener on every menu item, and
 * childAction dispatches on the event source. Loading replaces the list through LicenseFileLoader
 * and LicenseDataParser_v20. Editing hands a list entry to a ProductPanel. Building serializes the
 * list with LicenseDataWriter, using a fresh challenge and a user-entered secret, runs
 * CheckApplicable and then saves the bytes to disk.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main menu panel of the license tool; it is its own listener, so every menu event arrives in
 * childAction.
 */
class ManagePanel extends INIConPanel {

	/**
	 * Panel title, passed to the superclass constructor.
	 */
	final static String key = "라이센스 파일 관리";
	
	/**
	 * Product templates from INIProductsInfo, fetched on the first add request and then shared by
	 * all instances; if the fetch returns null it stays null and is tried again on the next add.
	 */
	static ArrayList iniPrdList = null;

	ComboCheckInput licFile;
	Menu common, addProduct, removeProduct, modifyProduct, build;
	Combo	preview;

	/**
	 * Working list of Product objects; an entry named COMMON holds settings that preview merges
	 * into the other products. Loading a file replaces the whole list.
	 */
	ArrayList prds = new ArrayList();

	protected ManagePanel() {
		super(key);

		// childAction reads the choice by index: 1 is the new-file entry and 2 the open-file
		// entry, which also prompts for a path.
		licFile = new ComboCheckInput("라이센스 파일");
		licFile.addList("새 파일");
		licFile.addList("파일 열기", "!.파일 이름 입력(입력이 없을 경우 \"lordara.lic\"로 지정됨)");
		licFile.setSelectLoop(false);

		common = new Menu("공통부 입력");
		addProduct = new Menu("제품 라이센스 정보 추가");
		removeProduct = new Menu("제품 라이센스 정보 삭제");
		modifyProduct = new Menu("제품 라이센스 정보 편집");
		
		preview = new ComboCheckInput("미리 보기");
		preview.addList("실제처리정책");
		preview.addList("저장될원문");
		// Choices are handled by index in childAction: 1 shows the merged policy, 2 the text that
		// would be stored.
		preview.setValuePrint(false);

		build = new Menu("라이센스 파일 생성");
		
		addComponent(licFile);
		addComponent(common);
		addComponent(addProduct);
		addComponent(removeProduct);
		addComponent(modifyProduct);
		addComponent(preview);
		addComponent(build);

		licFile.addActionListener(this);
		common.addActionListener(this);
		addProduct.addActionListener(this);
		removeProduct.addActionListener(this);
		modifyProduct.addActionListener(this);
		preview.addActionListener(this);
		build.addActionListener(this);
	}

	/**
	 * Compares the event source against each menu field; branches return early on a cancelled
	 * choice or missing data, leaving prds as it was.
	 */
	public void childAction(ActionEvent e) {
		Object source = e.getSource();
				
		if (source.equals(licFile)) {
			// A new file only clears prds; the COMMON entry is recreated on demand by the common
			// branch.
			if (licFile.getSelectedIndex() == 1) {
				// 새 파일
				// 기존에 가지고 있던 능력 정보를 모두 삭제한다.
				prds.clear();
			} else 
			if (licFile.getSelectedIndex() == 2) {
				// 파일 열기
				String filePath = e.getInput();
				// A blank path falls back to the default license file name.
				if (filePath.trim().equals(""))
					filePath = "lordara.lic";
				File openFile = new File(filePath);
				// On a missing file the selection is reset, so the menu shows nothing chosen.
				if (!openFile.isFile()) {
					licFile.setSelected(-1);
					INIConUtil.printEnter(openFile.getAbsolutePath() + " 는 존재하지 않습니다. Enter키를 입력하십시오.");
					return;
				}
				
				INIConUtil.println("불러올 파일 : " + openFile.getAbsolutePath());
				if (!INIConUtil.isSelectedYes("이전에 작업한 정보는 모두 취소됩니다. 계속하여 파일을 읽습니까?")) {
					licFile.setSelected(-1);
					return;
				}
				// The absolute path is stored as the selected value because checkLoadLicenseFile
				// reads the path from there.
				licFile.setSelectedValue(openFile.getAbsolutePath());
				checkLoadLicenseFile();
			}
		} else
		if (source.equals(common)) {
			Product common = null;
			// The loop does not break, so if several entries are named COMMON the last one is
			// edited.
			for (int i = 0; i < prds.size(); i++) {
				Product prd = (Product) prds.get(i);
				if (prd.getName().equals("COMMON"))
					common = prd;
			}
			// When no COMMON entry exists one is created and appended to the end of prds.
			if (common == null) {
				common = new Product("COMMON");
				prds.add(common);
			}
			
			ProductPanel nextPanel = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
			if (nextPanel != null) {
				// The panel gets the same object that is held in prds, so edits made there change
				// the list directly.
				nextPanel.setWorking(common);
				e.getSystem().setPanel(nextPanel);
			}
		} else
		if (source.equals(addProduct)) {
			if (iniPrdList == null)
				iniPrdList = INIProductsInfo.getProducts();

			if (iniPrdList == null) {
				INIConUtil.printEnter("표현할 제품정보가 없습니다");
				return;
			}
			// One extra slot at the end holds the manual-entry option; for example, 3 templates
			// give a 4-element array in which index 3 asks for a name.
			String[] prdNms = new String[iniPrdList.size() + 1];
			for (int i = 0; i < iniPrdList.size(); i++)
				prdNms[i] = ((Product) iniPrdList.get(i)).getName();
			prdNms[prdNms.length-1] = "(제품명 직접입력)";
			
			INIConUtil.println("추가할 제품을 선택하십시오");
			int selected = INIConUtil.getSelected(prdNms);
			if (selected == -1)
				return;

			Product willAdd = null;
			if (selected >= prdNms.length - 1) {
				String willAddName = INIConUtil.getInput("제품명 입력 : ");
				if (!INIConUtil.hasInput(willAddName))
					return;
				willAdd = new Product(willAddName);
			} else
				willAdd = ((Product) iniPrdList.get(selected)).copyClone();
			// The entry is added before the editor opens, so it stays in prds even if the panel
			// cannot be created.
			prds.add(willAdd);

			ProductPanel nextPanel = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
			if (nextPanel != null) {
				nextPanel.setWorking(willAdd);
				e.getSystem().setPanel(nextPanel);
			}
		} else
		if (source.equals(removeProduct)) {

			int selected = getSelectedProduct();
			if (selected == -1)
				return;

			Product willRemove = (Product)prds.get(selected);
			
			// The COMMON entry cannot be removed from this menu.
			if (willRemove.getName().equals("COMMON")){
				INIConUtil.println("공통부는 삭제할 수 없습니다");
				INIConUtil.printEnter(null);
				return;
			}

			String willRemoveService = willRemove.getName();
			if (willRemove.getGrantService() != null)
				willRemoveService += " : " + willRemove.getGrantService();

			INIConUtil.println(willRemove.toString());
			if (INIConUtil.isSelectedYes("위 의 제품정보(" + willRemoveService + ")를 삭제합니까")) {
				prds.remove(selected);
			}			
		} else
		if (source.equals(modifyProduct)) {
			int selected = getSelectedProduct();
			if (selected == -1)
				return;			
			Product willModify = (Product) prds.get(selected);
			// COMMON is edited only through the common menu item, so here it just prints a pointer
			// to that item.
			if (willModify.getName().equals("COMMON")){
				INIConUtil.println("\"메뉴의 \"공통부 입력\"을 선택하십시오.");
				INIConUtil.printEnter(null);
			}else{
				ProductPanel nextPanel = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
				if (nextPanel != null) {
					nextPanel.setWorking(willModify);
					e.getSystem().setPanel(nextPanel);
				}
			}
		} else
		if (source.equals(preview)) {
			if (!hasMappedInfo())
				return;

			StringBuffer sb = new StringBuffer();
			int selected = preview.getSelectedIndex();
			if (selected == -1)
				return;

			// 실처리 정책
			if (selected == 1) {
				// The domain comes from whatever entry is first in prds.
				sb.append("\n * 도메인 : " + ((Product) prds.get(0)).getGrantDomain());
				sb.append("\n * 라이센스 제품 목록 : ");
				// Merging works on clones, so commonWrap fills in COMMON values without altering
				// the entries in prds.
				ArrayList willApply = new ArrayList();
				for (int i = 0; i < prds.size(); i++)
					willApply.add(((Product) prds.get(i)).copyClone());
				
				// 연산 준비
				Product common = null;
				// Unlike the common branch, this takes the first COMMON entry found.
				for (int i = 0; i < willApply.size(); i++) {
					Product tmp = ((Product) willApply.get(i));
					if (tmp.getName().equals("COMMON")) {
						common = tmp;
						break;
					}
				}

				if (common == null) {
					INIConUtil.printEnter("공통부를 입력하여 주시기 바랍니다");
					return;
				}

				// 병합연산
				for (int i = 0; i < willApply.size(); i++) {
					Product tmp = ((Product) willApply.get(i));					
					if (!tmp.getName().equals("COMMON"))
						tmp.commonWrap(common);
				}

				// 정책 표시
				willApply.remove(common);
				for (int i = 0; i < willApply.size(); i++) {
					Product wa = (Product) willApply.get(i);
					sb.append("\n\t-" + wa.getName() + " : " + wa.getGrantService());
					
					ArrayList grantIP = (ArrayList)wa.getGrantIPs();
					// A level line appears only when the list exists and the level is nonzero; a
					// level other than 1 or 2 prints no level line at all.
					if (grantIP != null && wa.getIpCheckLevel() != 0) { 
						if (wa.getIpCheckLevel() == 1)
							sb.append("\n\t\t-IP 검증 수준 : 경고출력");
						else if (wa.getIpCheckLevel() == 2)
							sb.append("\n\t\t-IP 검증 수준 : 차단");
					} else {
						sb.append("\n\t\t-IP 검증 수준 : 검증안함");
					}
					if (grantIP != null) {
						for (int j = 0; j < grantIP.size(); j++)
							sb.append("\n\t\t\t-허용호스트IP : " + grantIP.get(j));	
					}
					
					ArrayList grantAccess = (ArrayList)wa.getGrantAccess();
					// This test uses a value above zero, so a negative access level is shown as
					// not checked.
					if (grantAccess != null && wa.getAccessCheckLevel() > 0) {
						if (wa.getAccessCheckLevel() == 1)
							sb.append("\n\t\t-API 허용 수준 : 경고출력");
						else if (wa.getAccessCheckLevel() == 2)
							sb.append("\n\t\t-API 허용 수준 : 차단");
					} else {
						sb.append("\n\t\t-API 허용 수준 : 검증안함");
					}
					if (grantAccess != null) {
						for (int j = 0; j < grantAccess.size(); j++)
							sb.append("\n\t\t\t-허용 API : " + grantAccess.get(j));	
					}
									
					ArrayList blockAccess = (ArrayList)wa.getBlockAccess();
					if (blockAccess != null && wa.getBlockCheckLevel() > 0) {
						if (wa.getBlockCheckLevel() == 1)
							sb.append("\n\t\t-API 차단 수준 : 경고출력");
						else if (wa.getBlockCheckLevel() == 2)
							sb.append("\n\t\t-API 차단 수준 : 차단");
					} else {
						sb.append("\n\t\t-API 차단 수준 : 검증안함");
					}
					if (blockAccess != null) {
						for (int j = 0; j < blockAccess.size(); j++)
							sb.append("\n\t\t\t-차단 API : " + blockAccess.get(j));	
					}
					
					// Validity is shown only when both the start and end dates are set.
					if (wa.getBeforeDate() != null && wa.getAfterDate() != null && wa.getValidDateCheckLevel() != 0){
						if (wa.getValidDateCheckLevel() == 1)
							sb.append("\n\t\t-유효기간 검증 수준 : 경고출력");
						else if (wa.getValidDateCheckLevel() == 2)
							sb.append("\n\t\t-유효기간 검증 수준 : 차단");
					} else {
						sb.append("\n\t\t-유효기간 검증 수준 : 검증안함");
					}
					if (wa.getBeforeDate() != null && wa.getAfterDate() != null){
						KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd");
						sb.append("\n\t\t\t-유효기간 시작일 : " + sdf.format(wa.getBeforeDate()));
						sb.append("\n\t\t\t-유효기간 만료일 : " + sdf.format(wa.getAfterDate()));
					}
				}		
			} else if (selected == 2) {

				// The raw view concatenates each entry's toString in list order, without the
				// separators that writeLicenseData adds.
				for (int i = 0; i < prds.size(); i++)
					sb.append(prds.get(i).toString());
			}
			INIConUtil.println(sb.toString());
			INIConUtil.printEnter(null);
		} else
		if (source.equals(build)) {
			if (!hasMappedInfo())
				return;

			// A new challenge is made on every build and printed before the H.SECRET prompt; both
			// values are passed to writeLicenseData.
			long chall = CryptoService.generateChall();
			INIConUtil.println("Challenge : " + chall);
			String hsecret = INIConUtil.getInput("H.SECRET").trim();

			// Content is built in memory first, so any failure here, reported as an invalid code,
			// stops the build before a file is touched.
			ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
			try {
				writeLicenseData(chall, hsecret, contentStream);
			} catch (Exception ce) {
				INIConUtil.println("Invalid code");
				INIConUtil.printEnter(null);
				return;
			}

			// 정책 문장 검증
			CheckApplicable check = new CheckApplicable(prds, e.getSystem().getOutputHandle());
		if (!check.checkCommon()) {
			INIConUtil.printEnter(null);
			return;
		}
		if (!check.checkCritical()) {
			INIConUtil.printEnter(null);
			return;
		}
		if (!check.checkField()) {
			if (!INIConUtil.isSelectedYes("입력 오류를 무시하고 계속하시겠습니까?"))
				return;
		}

			String filePath = INIConUtil.getInput("저장할 파일 경로 및 이름");
			if (filePath.trim().equals(""))
				filePath = "lordara.lic";

			File writeFile = new File(filePath);
			if (!INIConUtil.isSelectedYes(writeFile.getAbsolutePath() + " 으로 저장합니다. 계속하시겠습니까?"))
				return;

			FileOutputStream os = null;
			try {
				// The bytes written are exactly the buffered content; an exception prints a stack
				// trace and returns to the menu.
				os = new FileOutputStream(writeFile);
				os.write(contentStream.toByteArray());
				os.flush();

				INIConUtil.println("정상 처리 되었습니다.");
				INIConUtil.printEnter(null);
			} catch (Exception ioe) {
				try {if (os != null) os.close(); } catch (Exception ie) {}
				ioe.printStackTrace();

				INIConUtil.printEnter(null);
			} finally {
				try {if (os != null) os.close(); } catch (Exception ie) {}
			}
		}
	}

	/**
	 * Prints a notice and returns false when prds is empty; every action that needs entries calls
	 * it first.
	 */
	protected boolean hasMappedInfo() {
		if (prds.size() == 0) {
			INIConUtil.println("맵핑되어 있는 정보가 없습니다.");
			INIConUtil.printEnter(null);
			return false;
		}
		return true;
	}

	/**
	 * Builds labels as the name plus " : " and the granted service when set, so each index matches
	 * prds order. It returns -1 when prds is empty, otherwise getSelected's result, where callers
	 * treat -1 as no choice.
	 */
	protected int getSelectedProduct() {
		if (!hasMappedInfo())
			return -1;

		String[] pusInfo = new String[prds.size()];
		for (int i = 0; i < prds.size(); i++) {
			Product pus = (Product) prds.get(i);
			String name = pus.getName();
			if (pus.getGrantService() != null)
				name = name + " : " +pus.getGrantService();
			pusInfo[i] = name;
		}
		return INIConUtil.getSelected(pusInfo);
	}

	/**
	 * Opens the path stored in licFile and loads it. On a signature error or another license error
	 * the user may go on or stop, and stopping keeps the old prds.
	 */
	protected void checkLoadLicenseFile () {
		InputStream  is = null;
		try {

			if (licFile == null)
				throw new LicenseException(LicenseException.INVALID_PRODUCT);

			String licFilePath = licFile.getSelectedValue();
			if (licFilePath != null)
				is = new FileInputStream(licFilePath);

			if ((is == null))
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);

			LicenseFileLoader loader =  new LicenseFileLoader();
			try {
				loader.load(is);

			} catch (LicenseException le) {
				
				// 조작 파일일 경우
				le.printStackTrace();
				// A bad signature and any other license error get different prompts, but both let
				// the user keep reading the content.
				if (le.getErrorCode() == LicenseException.INVALID_SIGN) {
					if (!INIConUtil.isSelectedYes("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?"))
						return;
				// 조작 파일은 아닌데 문제가 있는 경우
				} else {
					le.printStackTrace();
					if (!INIConUtil.isSelectedYes("라이센스 검증 오류가 발생하였습니다. 계속 읽으시겠습니까?"))
						return;
				}
			}
			
			// The loaded content is parsed into a new list that replaces prds entirely.
			LicenseDataParser_v20 parser = new LicenseDataParser_v20();
			prds = parser.parseProductList(loader.getContent().toString());
			INIConUtil.println("정상적으로 정보를 읽어들였습니다");
			INIConUtil.printEnter(null);
		 } catch (Exception e) {
			e.printStackTrace();
			if (licFile != null)
				licFile.setSelected(-1);
			
			prds = new ArrayList();
		} finally {
			try {if (is != null) is.close(); } catch (Exception ie) {}
		}
	}


	private void writeLicenseData(long chall, String hsecret,
		OutputStream writer)
		throws CryptoException, IOException {

		// 날짜가 없을 시에 컴퓨터날짜로 Issue Date 를 입력해주고,
		// 날짜가 있 을 시에는 Last Update 를 변경해준다.	
		for (int i = 0; i < prds.size(); i++) {
			Product prd = (Product)prds.get(i);
			if (prd.getName().equals("COMMON")) {
				prds.remove(prd);
				prds.add(0, prd);
				
				Date now = new Date();
				if (prd.getIssueDate() == null)
					prd.setIssueDate(now);
				else 
					prd.setLastUpdate(now);
			}
		}
		
		
		// Each entry's text is followed by "!\n", with COMMON written first after the reordering
		// above.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < prds.size(); i++) {			
			sb.append( prds.get(i).toString() );
			sb.append("!\n");
		}
		LicenseDataWriter ldw = new LicenseDataWriter(sb.toString());
		ldw.writeTo(chall, hsecret, writer);
	}

	/**
	 * Prints help text for the seven menu entries and waits for Enter.
	 */
	public void helpMode(ConsoleSystem system) {
		StringBuffer helps = new StringBuffer();
		helps.append("\n\n\n");
		helps.append("\t(!) 데이터 입력 방법\n");
		helps.append("\t\t- .\n");
		helps.append("\t(1) 라이센스 파일\n");
		helps.append("\t\t- \'새 파일\', \'파일 열기\' 을 선택합니다.\n");
		helps.append("\t\t- 특정 위치에 존재하는 라이센스파일을 생성(편집)합니다.\n");
		helps.append("\t(2) 공통부 입력\n");
		helps.append("\t\t- 라이센스 정책 파일의 공통부를 편집합니다.\n");
		helps.append("\t\t- 대상이 되는 업체 또는 기관의 도메인명과 서비스명을 입력합니다.\n");
		helps.append("\t\t- 또한 공통부의 모든 정보는 각 제품의 라이센스 정보에 래핑됩니다.\n");
		helps.append("\t\t예를 들면 A제품의 정보에 확인주기(check.period)정보가 없을 경우\n");
		helps.append("\t\t라이센스 검증 모듈은 공통부의 확인주기 정보를 A제품의 정보로 인식합니다.\n");
		helps.append("\t(3) 제품 라이센스 정보 추가\n");
		helps.append("\t\t- 허가된 제품에 대한 라이센스 정보를 추가합니다.\n");
		helps.append("\t(4) 제품 라이센스 정보 삭제\n");
		helps.append("\t\t- 선택된 라이센스 제품 정보를 삭제합니다.\n");
		helps.append("\t(5) 제품 라이센스 정보 편집\n");
		helps.append("\t\t- 선택된 라이센스 제품 정보를 편집합니다.\n");
		helps.append("\t(6) 미리 보기\n");
		helps.append("\t\t- 입력된 정보를 라이센스 정책 파일로 만들기 위해 미리보기를 실행합니다.\n");
		helps.append("\t(7) 라이센스 파일 생성\n");
		helps.append("\t\t- 라이센스 파일을 생성합니다.\n");
		INIConUtil.println(helps.toString());
		INIConUtil.printEnter(null);
	}
}
