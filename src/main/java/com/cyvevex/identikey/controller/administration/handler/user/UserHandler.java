package com.cyvevex.identikey.controller.administration.handler.user;

import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.AdministrationSession;
import com.cyvevex.identikey.controller.administration.handler.user.UserSearchParams.SearchChoice;
import com.cyvevex.identikey.model.User;
import com.cyvevex.identikeyserver.identikeytypes.administration.UserCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserAttributeSet;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserFieldSet;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserQueryResults;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;

/**
 * Represents an entity able to execute the Identikey's user commands
 * of an Administration Session.
 */
public class UserHandler
{
	private AdministrationSession m_session; 

	/**
	 * Constructor taking an Administration Session.
	 * @param session the Administration Session linked to this user command handler.
	 */
	public UserHandler(AdministrationSession session) {
		m_session = session;		
	}

	/**
	 * Executes a user command
	 * @param id the ID of the command being executed.
	 * @param user the User object used to perform the action.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse execute(UserCmdIDEnum id, User user)
	{
		// resp is assigned on both the normal path and in the catch block, so this method never
		// returns null.
		UserCommandResponse resp=null;
		try
		{
			// Any exception from this call or from reading its results ends in the catch block.
			// This includes a null result or result codes.
			UserResults results = m_session.getAdminService().userExecute(
					m_session.getSessionID(),
					id,
					user
					);
			//Invalidate the admin session when the identikeyserver tells us it can't be used.
			if(results.getResultCodes().getReturnCodeEnum() 
					== ReturnCodeEnum.RET_FAILURE
					&& results.getResultCodes().getStatusCodeEnum() 
					== StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
				m_session.expireSession();
			// The session is expired first, yet the response still carries the server's codes. As in
			// query, no result attribute gives null results.
			resp=new UserCommandResponse(results.getResultAttribute()==null ? null :
					new User(results.getResultAttribute().getAttributes())
					);
			//Set the basic information.
			resp.setReturnCode(results.getResultCodes().getReturnCode());
			resp.setStatusCode(results.getResultCodes().getStatusCode());
			//Set the error stack.
			if(results.getErrorStack()!=null)
			{
				// The error stack is only replaced when the server sends one. Otherwise the
				// response keeps whatever IdentikeyResponse starts with.
				ArrayList<IdentikeyError> errStack = new ArrayList<IdentikeyError>();
				for(com.cyvevex.identikeyserver.identikeytypes.basictypes.Error err: results.getErrorStack().getErrors())
				{
					errStack.add(new IdentikeyError(err.getErrorCode(),err.getErrorDesc()));
				}
				resp.setErrorStack(errStack);
			}
		} catch (Exception e) {
			// Any local failure gives codes -1/-1 and error -999 with no User result. The
			// exception is dropped.
			resp=new UserCommandResponse();
			resp.setReturnCode(-1);
			resp.setStatusCode(-1);
			resp.addError(new IdentikeyError(-999,"Service is not available"));
		}
		return resp;	
	}
	
	/**
	 * Executes a query regarding a User (main method)
	 * It is able to deal with wildcarded request: more than one expected User is expected to be returned
	 * @param user the reference object
	 * @param userFieldSet the wanted fields
	 * @return the UserQueryResponse encapsulating the query's results.
	 */
	private UserQueryResponse query(User user,UserFieldSet userFieldSet)
	{
		// resp is assigned on both paths, so this method never returns null.
		UserQueryResponse resp=null;
		try
		{
			UserQueryResults results = m_session.getAdminService().userQuery(
					m_session.getSessionID(),
					user,
					userFieldSet,
					null
					);
			//Invalidate the admin session when the identikeyserver tells us it can't be used.
			if(results.getResultCodes().getReturnCodeEnum() 
					== ReturnCodeEnum.RET_FAILURE
					&& results.getResultCodes().getStatusCodeEnum() 
					== StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
				m_session.expireSession();
			
			// The list stays null when the server returns no result attribute, so getResults() can
			// be null even without an exception. An attribute with no entries gives an empty list.
			List<User> userResults = null;
			if(results.getResultAttribute()!=null)
			{
				userResults = new ArrayList<User>();
				for(UserAttributeSet res : results.getResultAttribute().getAttributeList())
				{
					userResults.add(new User(res.getAttributes()));
				}
			}
			resp=new UserQueryResponse(userResults);
			//Set the basic information.
			resp.setReturnCode(results.getResultCodes().getReturnCode());
			resp.setStatusCode(results.getResultCodes().getStatusCode());
			//Set the error stack.
			if(results.getErrorStack()!=null)
			{
				ArrayList<IdentikeyError> errStack = new ArrayList<IdentikeyError>();
				for(com.cyvevex.identikeyserver.identikeytypes.basictypes.Error err: results.getErrorStack().getErrors())
				{
					errStack.add(new IdentikeyError(err.getErrorCode(),err.getErrorDesc()));
				}
				resp.setErrorStack(errStack);
			}
		} catch (Exception e) {
			// A failure response has null results, the same as a reply without a result attribute.
			resp=new UserQueryResponse();
			resp.setReturnCode(-1);
			resp.setStatusCode(-1);
			resp.addError(new IdentikeyError(-999,"Service is not available"));
		}
		return resp;	
	}
	
	/**
	 * Creates a user in the database.
	 * @param user the User object which was edited by the administrator.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse create(User user)
	{
		return execute(UserCmdIDEnum.USERCMD_CREATE, user);
	}
	
	/**
	 * Deletes a user from the database.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse delete(String domain, String userID)
	{
		// In every single-user command here, a null or empty domain is left unset rather than sent
		// as "". The userID is always set, even when null.
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_DELETE, user);
	}
	
	/**
	 * Disables a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse disable(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_DISABLE, user);
	}
	
	/**
	 * Enables a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse enable(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_ENABLE, user);
	}
	
	/**
	 * Get the administrative privileges of a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse getAdministrativePrivileges(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_GET_PERMISSION, user);
	}
	
	/**
	 * Links a user to a master user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @param useDPFromUserDomain the domain of the user which will be linked to the selected user.
	 * @param useDPFromUserID the user ID of the user which will be linked to the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse link(String domain, String userID, String useDPFromUserDomain, String useDPFromUserID)
	{
		User user = new User();
		user.setUserID(userID);
		// useDPFromUserID is set unconditionally, while its domain is only set when non-empty.
		user.setUseDPFromUserID(useDPFromUserID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		if(useDPFromUserDomain!=null && !"".equals(useDPFromUserDomain)) user.setUseDPFromUserDomain(useDPFromUserDomain);
		return execute(UserCmdIDEnum.USERCMD_LINK_USER, user);
	}
	
	/**
	 * Move a user to another org.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @param newOrganizationalUnit the new org being allocated to this user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse move(String domain, String userID, String newOrganizationalUnit)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		// A null or empty new organizational unit is left unset rather than sent.
		if(newOrganizationalUnit!=null && !"".equals(newOrganizationalUnit)) user.setNewOrganizationalUnit(newOrganizationalUnit);
		return execute(UserCmdIDEnum.USERCMD_MOVE, user);
	}
	
	/**
	 * Resets the last authentication time for a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse resetLastAuthTime(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_RESET_LAST_AUTH_TIME, user);
	}
	
	/**
	 * Resets a user' password.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse resetPassword(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_RESET_PASSWORD, user);
	}
	
	/**
	 * Set the administrative privileges of a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @param logicalAdminPrivileges the new privileges being allocated to the user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse setAdministrativePrivileges(String domain, String userID, String logicalAdminPrivileges)
	{
		User user = new User();
		user.setUserID(userID);
		// The privileges string is passed as given, even when null or empty.
		user.setLogicalAdminPrivileges(logicalAdminPrivileges);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_SET_PERMISSION, user);
	}
	
	/**
	 * Set the expiration date of a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @param expirationTime the new expiration date for this user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 * @throws DatatypeConfigurationException 
	 */
	public UserCommandResponse setExpiration(String domain, String userID, Date expirationTime) throws DatatypeConfigurationException
	{
		// An exception thrown while building the User reaches the caller directly. Only failures
		// inside execute become a -1/-999 response.
		User user = new User();
		user.setUserID(userID);
		user.setExpirationTime(expirationTime);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_SET_EXPIRATION, user);
	}
	
	/**
	 * Set a new password for a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @param newPassword the new password for this user.
	 * @param confirmNewPassword the confirmationn of the new password for this user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse setPassword(String domain, String userID, String newPassword, String confirmNewPassword)
	{
		User user = new User();
		user.setUserID(userID);
		// Both password values are passed unchanged. This method does not compare them.
		user.setNewPassword(newPassword);
		user.setConfirmNewPassword(confirmNewPassword);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_SET_PASSWORD, user);
	}
	
	/**
	 * Unlinks a user, if he has been linked to a master user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse unlink(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_UNLINK_USER, user);
	}
	
	/**
	 * Unlocks a user.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse unlock(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_UNLOCK, user);
	}
	
	/**
	 * Update a user in the database.
	 * @param user the User object which was edited by the administrator.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse update(User user)
	{
		return execute(UserCmdIDEnum.USERCMD_UPDATE, user);
	}
	
	/**
	 * View the details of the user selected in the database.
	 * @param domain the domain of the selected user.
	 * @param userID the user ID of the selected user.
	 * @return the UserCommandResponse encapsulating the execution's results.
	 */
	public UserCommandResponse view(String domain, String userID)
	{
		User user = new User();
		user.setUserID(userID);
		if(domain!=null && !"".equals(domain)) user.setDomain(domain);
		return execute(UserCmdIDEnum.USERCMD_VIEW, user);
	}
	
	/**
	 * Search user(s) in the database.
	 * @return the UserQueryResponse encapsulating the execution's results.
	 */
	public UserQueryResponse search(UserSearchParams params)
	{
		// Each text criterion is only set when non-empty, so a blank field in params means no
		// filter on it.
		User user = new User();
		//Domain
		String domain = params.getDomain();
		if(domain!=null && !"".equals(domain))
		{
			user.setDomain(domain);
		}
		//Organizational Unit
		String org = params.getOrganizationalUnit();
		if(org!=null && !"".equals(org))
		{
			user.setOrganizationalUnit(org);
		}
		//ID Range
		String userID = params.getUserID();
		// userID and toUserID are independent. Either can be set without the other.
		if(userID!=null && !"".equals(userID))
		{
			user.setUserID(userID);
		}
		//ID Range
		String toUserID = params.getToUserID();
		if(toUserID!=null && !"".equals(toUserID))
		{
			user.setToUserID(toUserID);
		}
		//Disabled
		SearchChoice sc = params.getDisabled();
		// Either leaves the flag unset, so there is no filter. Yes maps to true and No to false. A
		// null choice is not Either, so it filters as false.
		if(sc!=SearchChoice.Either)
		{
			user.setDisabled(sc==SearchChoice.Yes);
		}
		//Locked
		sc = params.getLocked();
		if(sc!=SearchChoice.Either)
		{
			user.setLocked(sc==SearchChoice.Yes);
		}
		//Has DP
		sc = params.getHasDP();
		if(sc!=SearchChoice.Either)
		{
			// Has DP is sent as the strings "Assigned" or "Unassigned", not as a boolean.
			user.setHasDP(sc==SearchChoice.Yes?"Assigned":"Unassigned");
		}
		//Fields to return
		UserFieldSet searchFields = new UserFieldSet();
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_USERID);
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_DOMAIN);
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_ORGANIZATIONAL_UNIT);
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_ASSIGNED_DIGIPASS);
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_LOCKED);
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_DISABLED);
		searchFields.getAttributeID().add(UserAttributeIDEnum.USERFLD_HAS_DP);
		return query(user, searchFields);
	}
	
}
