/*
 * A console panel for editing one Product's license settings: grant texts, check period, four
 * check levels, allowed hosts, allowed and blocked APIs, and the valid date range. setWorking must
 * run first; it takes a copy of the product and fills the inputs from it through inputMapping. On
 * movePrevious, productMapping writes the inputs back into the copy, and the copy goes into the
 * original only if they differ and the user confirms saving. childAction checks typed dates as
 * they arrive and clears the selection when one fails to parse.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class ProductPanel extends INIConPanel {

	final static String key = "제품 정보 입력 패널";

	CheckInput domain;
	CheckInput service;
	CheckInput text;
	CheckInput info;
	ComboCheckInput period;
	ComboCheckInput ipLevel;
	ComboCheckInput dateLevel;
	ComboCheckInput accessLevel;
	ComboCheckInput blockLevel;	
	MultiInput ipAddr;
	MultiInput accessCode;
	MultiInput blockCode;	
	ComboCheckInput validBegin;
	ComboCheckInput validEnd;

	/**
	 * Not read or written anywhere in this class.
	 */
	int WORK_MODE = -1;

	/**
	 * The product passed to setWorking; it changes only through set() in movePrevious, after the
	 * user confirms.
	 */
	Product srcPrd = null;
	/**
	 * The working copy that every input maps to and from; it stays null until setWorking runs.
	 */
	Product tarPrd = null;

	protected ProductPanel() {
		super(key);
		domain = new CheckInput("도메인명(grant.domain)",
							"!.라이센스가 허용되는 기관 또는 업체의 대표명을 입력합니다. ex:) 가나소프트, xx물산, xx주식회사");
		service = new CheckInput("서비스명(grant.service)",
							"!.제품이 동작되는 서비스명을 입력합니다. ex:) 인터넷뱅킹");
		text = new CheckInput("허용 정보 텍스트(grant.text)",
							"!.라이센스가 허용되는 정보를 입력하십시오. ex:) 입력->\"이 라이센스는 XX회사의 XX서비스에만 허용됩니다\"");
		info = new CheckInput("제품 정보(grant.info)",
							"!제품이 설치되는 환경정보와 유형을 입력하십시오. \n ex:) Hardware/OS/Software/Lang/Type/Version ex:) IBMAIX/Unix/WebLogic/Java/SDK/2.2.0");
		period = new ComboCheckInput("확인주기(check.period)",
							"!.라이센스 모듈이 동작하는 주기를 선택합니다.");
		period.addList("런타임시 최초에만");
		period.addList("매번 확인");
		period.addList("특정시간 경과 이후", "!.시간(x)을 입력하십시오.");
		period.addList("특정일수 경과 이후", "!.일수(x)를 입력하십시오.");
		period.addList("특정달수 경과 이후", "!.달수(x)를 입력하십시오.");
		period.addList("확율적 확인", "!.확율(1/x)을 입력하십시오.");
		period.setIgnoreSpace(true);
		period.addNoneList("선택하지 않음");

		ipLevel = new ComboCheckInput("호스트IP검증수준(check.ip.level)",
							"!.호스트의 IP주소 검증 수준을 선택합니다.");
		dateLevel = new ComboCheckInput("유효기간검증수준(check.validdate.level)",
							"!.유효기간 검증 수준을 선택합니다.");
		accessLevel = new ComboCheckInput("API허용검증수준(check.access.level)",
							"!.API 허용 검증 수준을 선택합니다.");
		blockLevel = new ComboCheckInput("API차단검증수준(block.access.level)",
							"!.API 차단 검증 수준을 선택합니다.");

		addLevel(ipLevel);
		addLevel(dateLevel);
		addLevel(accessLevel);
		addLevel(blockLevel);

		ipAddr = new MultiInput("접근 허용 호스트 목록(grant.ipaddress)",
							"!.라이센스를 허용할 호스트의 IP주소를 입력합니다.");
		accessCode = new MultiInput("접근 허용 API(grant.access)",
							"!.허용할 API를 입력합니다. ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");
		blockCode = new MultiInput("접근 차단 API(block.access)",
							"!.차단할 API를 입력합니다. ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");

		KSDateFormat dateFormat = new KSDateFormat("yyyy.MM.dd");
		Calendar currCal = Calendar.getInstance();
		Calendar weekAgoCal = Calendar.getInstance();
		// Used only for the "one week earlier" label; productMapping recomputes the date when it
		// saves.
		weekAgoCal.add(Calendar.DAY_OF_YEAR, -7);
		validBegin = new ComboCheckInput("유효기간 시작일(validdate.begin)",
							"!.이 제품의 라이센스 유효기간 시작일을 선택합니다.");
		validBegin.addList("현재 날짜(" + dateFormat.format(currCal.getTime()) + ")");
		validBegin.addList("1주일 이전(" + dateFormat.format(weekAgoCal.getTime()) + ")");
		validBegin.addList("직접입력(yyyyMMdd)", "!.yyyyMMdd 형식으로 입력하여 주십시오.");
		validBegin.addNoneList("선택하지 않음");
		validBegin.setIgnoreSpace(true);

		validEnd = new ComboCheckInput("유효기간 만료일(validdate.end)",
							"!.이 제품의 라이센스 유효기간 만료일을 선택합니다.");
		// currCal moves forward one year on each pass, so the labels show today plus 1 to 5 years,
		// at list positions 1 to 5. productMapping relies on those positions.
		for(int i = 1; i <= 5; i++) {
			currCal.add(Calendar.YEAR, 1);
			validEnd.addList(i+"년 (" + dateFormat.format(currCal.getTime()) + ")");
		}
		validEnd.addList("직접입력(yyyyMMdd)", "!.yyyyMMdd 형식으로 입력하여 주십시오.");
		validEnd.addNoneList("선택하지 않음");
		validEnd.setIgnoreSpace(true);

		addComponent(domain);
		addComponent(service);		
		addComponent(text);
		addComponent(info);
		addComponent(period);
		addComponent(ipLevel);
		addComponent(dateLevel);
		addComponent(accessLevel);
		addComponent(blockLevel);
		addComponent(ipAddr);
		addComponent(accessCode);
		addComponent(blockCode);
		addComponent(validBegin);
		addComponent(validEnd);

		// The panel listens to these three combos so that childAction can check what is typed into
		// them.
		period.addActionListener(this);
		validBegin.addActionListener(this);
		validEnd.addActionListener(this);
	}

	/**
	 * product must not be null, because copyClone is called on it; edits then go only to the clone
	 * until saving.
	 */
	public void setWorking(Product product) {
		srcPrd = product;
		tarPrd = srcPrd.copyClone();
		inputMapping();
	}

	/**
	 * Refuses to go to the main menu and only prints a notice, so unsaved edits are never dropped
	 * this way.
	 */
	public void moveRoot(ConsoleSystem console) {
		INIConUtil.println("현재 작업패널에서는 메인메뉴로 이동할 수 없습니다.");
		INIConUtil.printEnter(null);
	}

	public void movePrevious(ConsoleSystem console) {
		// Inputs must be copied into tarPrd before the equals check, or edits made in the panel
		// would go unseen.
		productMapping();

		if( !srcPrd.equals(tarPrd)
				&& INIConUtil.isSelectedYes("입력된 정보를 저장합니까?") ) {
			srcPrd.set(tarPrd);
			INIConUtil.println(srcPrd.toString());
			INIConUtil.printEnter(null);
		}

		super.movePrevious(console);
	}

	/**
	 * Every level combo gets the same three entries in the same order, so position minus one gives
	 * the stored level: 0, 1 or 2.
	 */
	void addLevel(ComboCheckInput input) {
		input.addList("검증안함");
		input.addList("경고메세지 출력");
		input.addList("접근차단");
		input.addNoneList("선택하지 않음");
	}

	void productMapping() {

		tarPrd.setGrantDomain(domain.getInput());
		tarPrd.setGrantService(service.getInput());
		tarPrd.setGrantText(text.getInput());
		tarPrd.setGrantInfo(info.getInput());		

		// Turns the chosen label into the stored period string: "once", "everytime", or a prefix
		// plus the typed value, such as "day:30". inputMapping parses the same prefixes back.
		String periodStr = null;
		String perSelStr = period.getSelected();
		if( perSelStr == null ) {
			periodStr = null;
		}
		else if( perSelStr.equals("런타임시 최초에만") ) {
			periodStr = "once";
		}
		else if( perSelStr.equals("매번 확인") ) {
			periodStr = "everytime";
		}
		else if( perSelStr.equals("특정시간 경과 이후") ) {
			periodStr = "hour:"+period.getSelectedValue();
		}
		else if( perSelStr.equals("특정일수 경과 이후") ) {
			periodStr = "day:"+period.getSelectedValue();
		}
		else if( perSelStr.equals("특정달수 경과 이후") ) {
			periodStr = "month:"+period.getSelectedValue();
		}
		else if( perSelStr.equals("확율적 확인") ) {
			periodStr = "prob:"+period.getSelectedValue();
		}
		tarPrd.setPeriod(periodStr);

		// The code treats combo positions as starting at 1, with -1 for no choice. Picking the
		// second entry (index 2) stores level 1, and no choice stores -1.
		if( ipLevel.getSelectedIndex() != -1 )
			tarPrd.setIpCheckLevel(ipLevel.getSelectedIndex()-1);
		else
			tarPrd.setIpCheckLevel(-1);

		if( dateLevel.getSelectedIndex() != -1 )
			tarPrd.setValidDateCheckLevel(dateLevel.getSelectedIndex()-1);
		else
			tarPrd.setValidDateCheckLevel(-1);

		if( accessLevel.getSelectedIndex() != -1 )
			tarPrd.setAccessCheckLevel(accessLevel.getSelectedIndex()-1);
		else
			tarPrd.setAccessCheckLevel(-1);


		if( blockLevel.getSelectedIndex() != -1 )
			tarPrd.setBlockCheckLevel(blockLevel.getSelectedIndex()-1);
		else
			tarPrd.setBlockCheckLevel(-1);

		// An empty list removes the entry from the product rather than storing an empty list.
		if( ipAddr.getInputList().size() > 0 )
			tarPrd.setGrantIPs((ArrayList)ipAddr.getInputList());
		else
			tarPrd.removeGrantIP();

		if( accessCode.getInputList().size() > 0 )
			tarPrd.setGrantAccess((ArrayList)accessCode.getInputList());
		else
			tarPrd.removeGrantAccess();

		if( blockCode.getInputList().size() > 0 )
			tarPrd.setBlockAccess((ArrayList)blockCode.getInputList());
		else
			tarPrd.removeBlockAccess();

		// The begin date is chosen by label prefix and computed from the moment of saving. If a
		// typed date fails to parse, the trace is printed and whatever date tarPrd already held
		// stays.
		if( validBegin.getSelectedIndex() != -1 ) {
			String selStr = validBegin.getSelected();
			Calendar currCal = Calendar.getInstance();
			if( selStr != null && selStr.startsWith("현재 날짜") ) {			
				tarPrd.setBeforeDate(currCal.getTime());				
			}
			else if( selStr != null && selStr.startsWith("1주일 이전") ) {
				currCal.add(Calendar.DAY_OF_YEAR, -7);
				tarPrd.setBeforeDate(currCal.getTime());
			}
			else if( selStr != null && selStr.startsWith("직접입력") ) {
				String value = validBegin.getSelectedValue();
				KSDateFormat dateFormat = new KSDateFormat("yyyyMMdd");
				try {
					Date date = dateFormat.parse(value);
					tarPrd.setBeforeDate(date);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			tarPrd.setBeforeDate(null);
		}

		// Positions 1 to 5 mean "now plus that many years", so index 3 saved today gives a date
		// three years ahead. Position 6 is the typed yyyyMMdd entry.
		if( validEnd.getSelectedIndex() != -1 ) {
			int ind = validEnd.getSelectedIndex();
			if( ind >= 1 && ind <= 5 ) {				
				Calendar currCal = Calendar.getInstance();
				currCal.add(Calendar.YEAR, ind);
				tarPrd.setAfterDate(currCal.getTime());
			}
			else if( ind == 6 ) {
				String value = validEnd.getSelectedValue();
				KSDateFormat dateFormat = new KSDateFormat("yyyyMMdd");
				try {
					Date date = dateFormat.parse(value);
					tarPrd.setAfterDate(date);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			tarPrd.setAfterDate(null);
		}

	}

	/**
	 * The reverse of productMapping: it selects combo entries and fills inputs from tarPrd, and
	 * leaves an input unchanged wherever the product holds null or -1.
	 */
	void inputMapping() {	
		domain.setInput(tarPrd.getGrantDomain());
		service.setInput(tarPrd.getGrantService());		
		text.setInput(tarPrd.getGrantText());
		info.setInput(tarPrd.getGrantInfo());				
		String periodStr = tarPrd.getPeriod();
		if( periodStr != null ) {
			// The period positions follow the order of addList in the constructor: 1 is "once",
			// through 6 for the probability entry. The text after the prefix goes back in as the
			// typed value.
			if( periodStr.equals("once") )
				period.setSelected(1);
			else if( periodStr.equals("everytime") )
				period.setSelected(2); 
			else if( periodStr.startsWith("hour:") ) {
				period.setSelected(3);
				period.setListValue("특정시간 경과 이후", periodStr.substring("hour:".length()));
			}
			else if( periodStr.startsWith("day:") ) {
				period.setSelected(4);
				period.setListValue("특정일수 경과 이후", periodStr.substring("day:".length()));
			}
			else if( periodStr.startsWith("month:") ) {
				period.setSelected(5);
				period.setListValue("특정달수 경과 이후", periodStr.substring("month:".length()));
			}
			else if( periodStr.startsWith("prob:") ) {
				period.setSelected(6);
				period.setListValue("확율적 확인", periodStr.substring("prob:".length()));
			}
		}

		// Level plus one gives the combo position, so stored level 2 selects the third entry
		// ("접근차단").
		if( tarPrd.getIpCheckLevel() != -1 )
			ipLevel.setSelected(tarPrd.getIpCheckLevel()+1);
		if( tarPrd.getValidDateCheckLevel() != -1 )
			dateLevel.setSelected(tarPrd.getValidDateCheckLevel()+1);
		if( tarPrd.getAccessCheckLevel() != -1 )
			accessLevel.setSelected(tarPrd.getAccessCheckLevel()+1);
		if( tarPrd.getBlockCheckLevel() != -1 )
			blockLevel.setSelected(tarPrd.getBlockCheckLevel()+1);
		
		if( tarPrd.getGrantIPs() != null )
			ipAddr.setInput(tarPrd.getGrantIPs());
		if( tarPrd.getGrantAccess() != null )
			accessCode.setInput(tarPrd.getGrantAccess());
		if( tarPrd.getBlockAccess() != null )
			blockCode.setInput(tarPrd.getBlockAccess());			

		// A stored date cannot be matched to the relative choices, so it is always shown as a
		// typed yyyyMMdd value.
		if( tarPrd.getBeforeDate() != null ) {
			KSDateFormat dateFormat = new KSDateFormat("yyyyMMdd");
			validBegin.setSelected("직접입력(yyyyMMdd)");
			validBegin.setListValue("직접입력(yyyyMMdd)", dateFormat.format(tarPrd.getBeforeDate()));
		}
		
		if( tarPrd.getAfterDate() != null ) {
			KSDateFormat dateFormat = new KSDateFormat("yyyyMMdd");
			validEnd.setSelected("직접입력(yyyyMMdd)");
			validEnd.setListValue("직접입력(yyyyMMdd)", dateFormat.format(tarPrd.getAfterDate()));
		}
	}

	/**
	 * The period combo needs no check here; only typed dates are parsed at once.
	 */
	public void childAction(ActionEvent e) {
		Object obj = e.getSource();
		if( obj.equals(period)) {
			// do nothing..
		}
		else if( obj.equals(validBegin) ) {
			String selStr = validBegin.getSelected();			
			if( selStr != null && selStr.equals("직접입력(yyyyMMdd)") ) {				
				// For example, "20050522" parses; any input the parser rejects prints the format
				// hint and clears the selection to -1, so productMapping then treats the begin
				// date as unset.
				String inp = e.getInput();
				KSDateFormat dateFormat = new KSDateFormat("yyyyMMdd");
				try {					
					dateFormat.parse(inp);
				} catch(Exception ee) {
					INIConUtil.println("입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.");
					INIConUtil.printEnter(null);
					validBegin.setSelected(-1);				
				}
			}
		}
		else if( obj.equals(validEnd) ) {
			String selStr = validEnd.getSelected();
			if( selStr != null && selStr.equals("직접입력(yyyyMMdd)") ) {
				// Same check as for validBegin. On failure the end-date selection is cleared, and
				// the end date is cleared on the next save.
				String inp = e.getInput();
				KSDateFormat dateFormat = new KSDateFormat("yyyyMMdd");
				try {
					dateFormat.parse(inp);
				} catch(Exception ee) {
					INIConUtil.println("입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.");
					INIConUtil.printEnter(null);
					validEnd.setSelected(-1);				
				}
			}
		}
	}
}
