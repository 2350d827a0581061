/*
 * Validates a list of product license entries and writes each problem it finds as a message to an
 * output handle. The constructor copies the products, folds the entry named COMMON into every
 * other entry, removes it and records whether that happened. After that, checkCommon, checkField
 * and checkCritical can be called in any order; each walks the same list and returns false when at
 * least one error-level message was printed. Recommendation-level messages are printed without
 * changing any result.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.OutputHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 입력한 제품 정보가 적용 가능한지 체크한다.
 *
 */
class CheckApplicable {

	/** 체크할 대상목록 */
	ArrayList pList	= null;

	/** 결과출력위치정보핸들
	 */
	OutputHandle outs	= null;

	/** 공통부 wrap및 체크 완료상태 */
	boolean isCommWrapped	= false;

	CheckApplicable(ArrayList arr, OutputHandle outs) {

		/** 안전한 참조/복사를 위해 완전복사본 준비 */
		pList	= new ArrayList();
		// Each element is cast to Product, so any other element type throws ClassCastException
		// here.
		for(int i=0;i<arr.size();i++) pList.add(((Product)arr.get(i)).copyClone());

		/** 공통부 체크 및 공통부 wrap수행 */
		isCommWrapped	= commonWrapAndRemove();

		// commonWrapAndRemove prints nothing, so outs can be assigned after it.
		this.outs		= outs;
	}

	/** 공통부 확인 및 wrap실행
	 */
	boolean commonWrapAndRemove() {

		/** 공통부타입 찾아서 wrap하기 */
		Product comm	= null;
		// Only the first entry named COMMON is used; with no such entry, false is returned and the
		// list is left unchanged.
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			if(p.getName().equals("COMMON")) {
				comm	= p;
				break;
			}
		}
		if(comm == null) return	false;

		// Wrapping runs over the whole list before comm is removed, and entries named COMMON are
		// not wrapped.
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			if(!p.getName().equals("COMMON")) p.commonWrap(comm);
		}
		pList.remove(comm);

		/** 정상체크완료시 true 리턴 */
		return	true;
	}

	/** 공통부 필수여부 체크
	 */
	boolean checkCommon()
	{
		/** 공통부체크 */
		if(!isCommWrapped) {
			// isCommWrapped is false only when the constructor found no entry named COMMON.
			println("[필수] 공통부 입력이 누락되었습니다. \n\t=> 필수 입력부 입니다.\n\t=> 공통부 입력을 선택하여 데이터를 입력하십시오.");
			return false;
		}

		return true;
	}

	/** 필수항목여부 체크
	 */
	boolean checkField()
	{
		boolean ret = true;

		// Every check runs even after a failure, so all messages are printed in one pass;
		// checkService and checkPeriod only print recommendations and never change the result.
		if(checkDomainName() == false)	ret	= false;
		checkService();
		checkPeriod();
		if(checkIP() == false)			ret = false;
		if(checkValidate() == false)	ret = false;
		if(checkAccess() == false)		ret = false;

		return ret;
	}

	/** 제품정책의 무결성 확인
	 * - 제한정책과 "허용 정보 텍스트"가 모두 없는 제품이 있으면 오류.
	 * - 동일 제품이 둘 이상이면서 모두 호스트IP검증레벨이 [차단](2)이 아니면 오류.
	 * - 동일 제품에 같은 IP가 등록되어 있으면 오류.
	 */
	boolean checkCritical()
	{
		boolean ret	= true;

		/** 제품별 순환 */
		for(int i=0;i<pList.size();i++) {
			Product p		= (Product)pList.get(i);

			/** 제한정책여부 파악 */
			boolean isRlm	= false;
			// An entry has a restriction policy when any check level is not -1 and its matching
			// data is present (both dates for the valid-date check), or when grant text alone is
			// set; e.g. ipCheckLevel 0 with a non-null IP list already qualifies.
			if(!(p.getAccessCheckLevel()==-1 || p.getGrantAccess()==null))			isRlm	= true;
			else if(!(p.getBlockCheckLevel()==-1 || p.getBlockAccess()==null))		isRlm	= true;
			else if(!(p.getValidDateCheckLevel()==-1 || p.getBeforeDate()==null ||
					p.getAfterDate()==null))										isRlm	= true;
			else if(!(p.getIpCheckLevel()==-1 || p.getGrantIPs()==null))			isRlm	= true;
			else if(!(p.getGrantText()==null))										isRlm	= true;

			/** 제한정책과 허용 정보 텍스트가 모두 없으면 오류 */
			if(isRlm == false) {
				ret = false;
				println("[오류(정책준수)] 제품("+p.getName()+")의 제한 정책이 없고 \"허용 정보 텍스트\"항목 입력이 없습니다. "
									+"\n\t=> 제한 정책이 빠져있는지 확인하십시오. "
									+"\n\t=> 제한 정책이 없는것이 맞다면 \"허용 정보 텍스트\"항목을 입력하여야 합니다.");
			}

			/** 두개이상의 동일 제품을 비교 */
			for(int j=i;j<pList.size();j++) {
				// Starting j at i and skipping i itself compares each pair of same-named entries
				// once, e.g. for three entries the pairs (0,1), (0,2) and (1,2).
				if(i == j) continue;
				Product p2		= (Product)pList.get(j);

				if(!p.getName().equals(p2.getName()))	continue;

				/** 무결성 체크 -> IP체크 알고리즘수행 */
				if(p.getIpCheckLevel()!=2 && p2.getIpCheckLevel()!=2) {
					// The pair is reported when neither entry uses IP check level 2, and continue
					// then skips the IP overlap test for that pair.
					ret = false;
					println("[오류(치명적)] 동일 제품("+p.getName()+")에 맵핑할 대상이 모호합니다. "
					+"\n\t=> 호스트IP검증레벨이 [검증안함] 상태인 하나 이상의 동일제품은 존재할 수 없습니다."
					+"\n\t=> 불필요한 동일제품 정보는 삭제하십시오.");
					continue;
				}

				/** IP목록을 뽑고 그 안에 겹치는게 하나라도 있으면 오류
				 */
				List ips1	= p.getGrantIPs();
				List ips2	= p2.getGrantIPs();
				// If either entry has no IP list, there is nothing to overlap.
				if(ips1 == null || ips2 == null)		continue;

				/** 두 목록에 IP('#' 앞부분)를 저장해놓고 비교 */
				ArrayList al1	= new ArrayList();
				ArrayList al2	= new ArrayList();

				for(int k=0;k<ips1.size();k++) {
					String ip		= (String)ips1.get(k);
					StringTokenizer st	= new StringTokenizer(ip,"|");
					while(st.hasMoreTokens()) {
						String temp	= st.nextToken();
						int l = temp.indexOf("#");
						if(l != -1)
							temp = temp.substring(0,l);
						al1.add(temp);
					}

				}
				for(int k=0;k<ips2.size();k++) {
					String ip		= (String)ips2.get(k);
					StringTokenizer st	= new StringTokenizer(ip,"|");
					while(st.hasMoreTokens()) {
						String temp	= st.nextToken();
						int l = temp.indexOf("#");
						if(l != -1)
							temp = temp.substring(0,l);
						al2.add(temp);
					}

				}

				/** 여기부터 IP비교시작 */
				for(int k=0;k<al1.size();k++) {
					// Every pair of tokens is compared as an exact string, and each match prints
					// its own message, so one IP repeated in a list gives several lines.
					for(int i1=0;i1<al2.size();i1++) {
						String ip1	= (String)al1.get(k);
						String ip2	= (String)al2.get(i1);
						if(ip1.equals(ip2)) {
							ret = false;
							println("[오류(치명적)] 동일 제품("+p.getName()+")에 맵핑할 대상이 모호합니다. "
							+"\n\t=> 동일 제품에 등록된 IP가 같습니다 - \""+ip1+"\"");
						}
					}
				}

			}

		}

		return ret;
	}

	/** 도메인명 입력여부 */
	protected boolean checkDomainName()
	{
		boolean ret = true;
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			// This runs over the list left after COMMON was removed, so the COMMON entry itself is
			// never checked here.
			if(INIConUtil.hasInput(p.getGrantDomain()) == false) {
				println("[필수] "+p.getName()+"의 도메인명 입력이 누락되었습니다. "
						+"\n\t=> 이 항목은 필수 입력사항입니다."
						+"\n\t=> 공통부 입력을 권장합니다.");
				ret = false;
			}
		}
		return ret;
	}

	/** 서비스(용도)명 체크 */
	protected void checkService()
	{
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			if(INIConUtil.hasInput(p.getGrantService()) == false) {
				println("[권장] "+p.getName()+"("+p.getGrantService()+")"+"의 서비스(용도)명 입력이 누락되었습니다. "
						+"\n\t=> 차후 관리를 위하여 입력을 권장합니다.");
			}
		}
	}

	/** 검증주기 체크 */
	protected void checkPeriod()
	{
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			if(INIConUtil.hasInput(p.getPeriod()) == false) {
				println("[권장] "+p.getName()+"("+p.getGrantService()+")"+"의 검증주기 입력이 누락되었습니다. "
						+"\n\t=> 입력값이 없으면 기본(런타임시 최초에만수행)으로 인식합니다.");
			}
		}
	}

	/** 호스트IP검증레벨
	 * - [차단]으로 설정해 놓은 IP가 없다면 경고메시지를 띄운다.
	 */
	protected boolean checkIP()
	{
		boolean ret = true;
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			// Only entries at level 2 are checked, and a non-null but empty IP list passes.
			if(p.getIpCheckLevel() != 2) continue;
			if(p.getGrantIPs() == null) {
				println("[오류] "+p.getName()+"("+p.getGrantService()+")"+"의 호스트IP검증레벨을 [차단]으로 설정하였지만 등록된 호스트IP 값이 없습니다."
						+"\n\t=> 검증수준을 낮추거나 대상 호스트IP를 입력하십시오."
						+"\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
				ret = false;
			}
		}
		return ret;
	}

	/** 유효기간검증레벨
	 * - [차단]으로 설정해 놓을때 실제 날짜가 유효하지 않다면 경고메시지를 띄운다.
	 */
	protected boolean checkValidate()
	{
		boolean ret	= true;
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			if(p.getValidDateCheckLevel() != 2) 	continue;

			Date now	= new Date();
			Date date1	= p.getBeforeDate();
			Date date2	= p.getAfterDate();

			// A missing start date is reported first; the end date is checked only when a start
			// date exists.
			if(date1 == null) {
				println("[오류] "+p.getName()+"("+p.getGrantService()+")"+"의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[시작]일이 없습니다."
						+"\n\t=> 검증수준을 낮추거나 대상 유효기간[시작]일을 입력하십시오."
						+"\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
				ret	= false;
			}
			else if(date2 == null) {
				println("[오류] "+p.getName()+"("+p.getGrantService()+")"+"의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[종료]일이 없습니다."
						+"\n\t=> 검증수준을 낮추거나 대상 유효기간[종료]일을 입력하십시오."
						+"\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
				ret	= false;
			}
			else if(now.compareTo(date1) < 0 || now.compareTo(date2) > 0) {
				// Dates outside the range, e.g. now before the start date, only print a message
				// and leave ret true, unlike missing dates.
				println("[오류] "+p.getName()+"("+p.getGrantService()+")"+"의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간은 현재 시스템날짜에 유효하지 않습니다."
						+"\n\t=> 검증수준을 낮추거나 유효한 날짜를 입력하십시오.");
			}
		}
		return ret;
	}

	/** API검증레벨
	 * - [차단]으로 설정해 놓을때 등록된 api가 하나도 없다면 경고메시지를 띄운다.
	 */
	protected boolean checkAccess()
	{
		boolean ret = true;
		for(int i=0;i<pList.size();i++) {
			Product p	= (Product)pList.get(i);
			// As in checkIP, a non-null but empty API list is accepted.
			if(p.getAccessCheckLevel() != 2) continue;
			if(p.getGrantAccess() == null) {
				println("[오류] "+p.getName()+"("+p.getGrantService()+")"+"의 API검증레벨을 [차단]으로 설정하였지만 설정된 등록된 API가 없습니다."
						+"\n\t=> 검증수준을 낮추거나 해당 API를 입력하십시오."
						+"\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
				ret = false;
			}
		}
		return ret;
	}

	/* 출력메소드 */
	protected void println(String msg) {
		try {
			// Output failures are printed as a stack trace and swallowed, so a check never aborts
			// on them.
			outs.println(msg);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
