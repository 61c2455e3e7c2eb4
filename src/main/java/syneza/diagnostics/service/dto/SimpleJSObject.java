package syneza.diagnostics.service.dto;

import netscape.javascript.JSObject;

/**
 * A page object that only answers getMember, which is all the applets ask of the objects they are
 * handed.
 */
public abstract class SimpleJSObject extends JSObject {

	@Override
	public Object call(String methodName, Object... args) {
		throw new UnsupportedOperationException("call");
	}

	@Override
	public Object eval(String s) {
		throw new UnsupportedOperationException("eval");
	}

	@Override
	public void setMember(String name, Object value) {
		throw new UnsupportedOperationException("setMember");
	}

	@Override
	public void removeMember(String name) {
		throw new UnsupportedOperationException("removeMember");
	}

	@Override
	public Object getSlot(int index) {
		throw new UnsupportedOperationException("getSlot");
	}

	@Override
	public void setSlot(int index, Object value) {
		throw new UnsupportedOperationException("setSlot");
	}
}
