package com.cyvevex.identikey.controller.administration.handler.user;

/**
 * Criteria for UserHandler.search. A null or empty string means no filter on that field. Each
 * SearchChoice defaults to Either, which also means no filter.
 */
public class UserSearchParams
{
	public static enum SearchChoice
	{
		/**
		 * Either leaves the flag out of the query. Yes and No filter on true and false.
		 */
		Either,//Both answers
		Yes,
		No
	};
	
	private String m_domain;
	private String m_organizationalUnit;
	private String m_userID;
	private String m_toUserID;
	/**
	 * If one of these is set to null, UserHandler.search treats it as No, not Either.
	 */
	private SearchChoice m_disabled = SearchChoice.Either;
	private SearchChoice m_locked = SearchChoice.Either;
	private SearchChoice m_hasDP = SearchChoice.Either;
	/**
	 * @return the domain
	 */
	public String getDomain()
	{
		return m_domain;
	}
	/**
	 * @param domain the domain to set
	 */
	public void setDomain(String domain)
	{
		m_domain = domain;
	}
	/**
	 * @return the organizationalUnit
	 */
	public String getOrganizationalUnit()
	{
		return m_organizationalUnit;
	}
	/**
	 * @param organizationalUnit the organizationalUnit to set
	 */
	public void setOrganizationalUnit(String organizationalUnit)
	{
		m_organizationalUnit = organizationalUnit;
	}
	/**
	 * @return the userID
	 */
	public String getUserID()
	{
		return m_userID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID)
	{
		m_userID = userID;
	}
	/**
	 * @return the toUserID
	 */
	public String getToUserID()
	{
		return m_toUserID;
	}
	/**
	 * @param toUserID the toUserID to set
	 */
	public void setToUserID(String toUserID)
	{
		m_toUserID = toUserID;
	}
	/**
	 * @return the disabled
	 */
	public SearchChoice getDisabled()
	{
		return m_disabled;
	}
	/**
	 * @param disabled the disabled to set
	 */
	public void setDisabled(SearchChoice disabled)
	{
		m_disabled = disabled;
	}
	/**
	 * @return the locked
	 */
	public SearchChoice getLocked()
	{
		return m_locked;
	}
	/**
	 * @param locked the locked to set
	 */
	public void setLocked(SearchChoice locked)
	{
		m_locked = locked;
	}
	/**
	 * @return the hasDP
	 */
	public SearchChoice getHasDP()
	{
		return m_hasDP;
	}
	/**
	 * @param hasDP the hasDP to set
	 */
	public void setHasDP(SearchChoice hasDP)
	{
		m_hasDP = hasDP;
	}
	
	
}
