/*
 * Holds one message of a translation: its MessageType (input, output, error or upgrade), the
 * MessageSide it belongs to, its text and a detail string. The constructor fixes type, side and
 * detail, and only the text can change later, through setText.
 */
package com.privelio.itranslate.app.activities;

/**
 * Represents a message in the translation
 */
public class Message {
        private MessageType type;
        private MessageSide side;
        private String text;
        private String detail;

    public enum MessageType { INPUT, OUTPUT, ERROR, UPGRADE }
    public enum MessageSide { SOURCE, TARGET }

    public Message(MessageType type, MessageSide side, String text, String detail) {
            this.type = type;
            this.side = side;
            this.text = text;
            this.detail = detail;
        }

        public MessageType getType() {
            return type;
        }

        public MessageSide getSide() {
            return side;
        }

        public String getText() {
            return text;
        }

        public String getDetail() {
            return detail;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
