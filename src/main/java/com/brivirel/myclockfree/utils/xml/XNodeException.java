/*
 * Checked exception that carries an optional detail message, so callers must catch or declare it.
 */
package com.brivirel.myclockfree.utils.xml;

public class XNodeException extends Exception {
        private static final long serialVersionUID = 6194649056119743851L;
        public XNodeException(){
                super();
        }

        public XNodeException(String detailMessage){
                super(detailMessage);
        }
}
