/*
 * Returns fixed Result values without contacting any service. Each method compares only the login,
 * ignoring case, against a fixed demo address. Password and IdUserGroup are never read.
 */
package elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL;

public class CustomerBL {

	
	public Result RegisterNewDemo(String Login, String Password, int IdUserGroup)
	{
		Result vResult = new Result();
		// A null Login throws NullPointerException; any other address yields OP_ERROR_NOT_DEFINED
		// (-999).
		if(Login.equalsIgnoreCase("newcustomer@demo.example"))
		{
			vResult.ErrorCode = Result.OP_OK;
			vResult.ResultText = "";
		}
		else if(Login.equalsIgnoreCase("repeated@demo.example"))
		{
			vResult.ErrorCode = Result.OP_LOGIN_EXISTS;
			vResult.ResultText = "Login already registered on system";			
		}
		else
		{
			vResult.ErrorCode = Result.OP_ERROR_NOT_DEFINED;
			vResult.ResultText = "Error not defined";						
		}
		
		return vResult;
	}
	
	public Result RegisterNewSuperVisor(String Login, String Password,int IdUserGroup)
	{
		Result vResult = new Result();
		// Only this one address succeeds; this method never returns OP_LOGIN_EXISTS.
		if(Login.equalsIgnoreCase("supervisor@demo.example"))
		{
			vResult.ErrorCode = Result.OP_OK;
			vResult.ResultText = "";
		}
		else
		{
			vResult.ErrorCode = Result.OP_ERROR_NOT_DEFINED;
			vResult.ResultText = "Error not defined";						
		}
		
		return vResult;					
	}
}
