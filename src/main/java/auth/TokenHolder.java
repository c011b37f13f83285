/*
 * Wraps one mutable token string with value semantics: equals, hashCode and toString all depend
 * only on the token, so two holders with the same token compare equal and hash alike.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

public class TokenHolder {
	public TokenHolder(String token) {
		this.token = token;		
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof TokenHolder)) {
			return false;
		}
		TokenHolder other = (TokenHolder) o;
		return Objects.equal(this.token, other.token);
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(this.token);
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("token", this.token).toString();
	}

	public String token;
}
