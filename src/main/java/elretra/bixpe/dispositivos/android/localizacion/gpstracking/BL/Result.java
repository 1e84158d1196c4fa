package elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL;

/**
 * Result of the operations. 
 * If the ErrorCode is a negative value, means a operation not executed correctly, and ResultText shall contains the description of the problem. 
 * In case the ErrorCode is a positive value or 0, means that the method finished correctly.
 */
public class Result{
	public int ErrorCode;
	public String ResultText;
	/**
	 * Callers compare ErrorCode against these values. Only OP_OK is non-negative; every failure
	 * code here is negative, as the class rule requires.
	 */
	public static int OP_OK=0;
	public static int OP_ERROR_NOT_DEFINED = -999;
	public static int OP_LOGIN_EXISTS = -100;	
	public static int OP_REGISTER_CODE_INVALID = -101;	
	public static int OP_DEVICENAME_NOTVALID = -102;		
}
