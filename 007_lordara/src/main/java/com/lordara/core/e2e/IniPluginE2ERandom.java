package com.lordara.core.e2e;

/**
 * E2E Random Generator 클래스
 * Seed 값을 통해 난수를 발생하려할때 사용하는 클래스
 */
public class IniPluginE2ERandom {
	private long moduler = 4054409299L;
	private long value = 0;
	
	/**
	 * moduler를 정수 시드에 적용시켜 값을 초기화한다. 
	 * 이 미 초기화 된 값이 있어도 덮어씌운다.
	 * @param seed 'E2E 시드 값'
	 */
	public void init(int seed)
	{
		value = seed ^ (moduler + 1);
	}
	
	/**
	 * 다음 난수를 발생시킨다. 
	 * @return 발생된 난수 값
	 */
	public int next()
	{	
		// The mask clears the sign bit, so the remainder below is never negative.
		value = (((value+1)*(value+1))+(1<<16)+1)&0x7FFFFFFFFFFFFFFFL;
		value = value % moduler;
		// The remainder can exceed int range; this mask keeps the returned int non-negative.
		value &= 0x7fffffff;
		return ((int)value);
	}
}
