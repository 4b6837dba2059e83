/*
 * Wraps another hostname verifier and gives rejected hosts a second check against wildcard
 * certificate names. Each common name that starts with "*." is checked again with those two
 * characters removed, so a host equal to the wildcard's base domain passes. If none of these
 * checks succeed, the delegate's original exception is rethrown.
 */
package sns.arcMediaPro.proInterface.buffer;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

final class LenientHostnameVerifier extends AbstractVerifier
{
  private final X509HostnameVerifier delegate;
  
  public LenientHostnameVerifier(X509HostnameVerifier delegate)
  {
    this.delegate = delegate;
  }
  
  @Override
  public final void verify(String host, String[] cns, String[] subjectAlts)
                           throws SSLException
  {
    try 
    {
      this.delegate.verify(host, cns, subjectAlts);
    } 
    catch (SSLException e) // retry wildcard common names against the base domain 
    {
      boolean cnOK = false;
      for (String cn : cns) 
      {
         if (cn.startsWith("*.")) 
         {
            try 
            {
               this.delegate.verify(host, new String[] { cn.substring(2) }, subjectAlts);
               cnOK = true;
            }
            catch (Exception ex) {}
         }
      }
      if (!cnOK) 
      {
         throw e;
      }
    } 
  }
}
