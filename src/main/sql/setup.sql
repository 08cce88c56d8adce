-- Database, account, card table and sp_wi_getCard; run as root: mariadb < src/main/sql/setup.sql
CREATE DATABASE IF NOT EXISTS ixvitra;
CREATE USER IF NOT EXISTS 'ixvitra'@'127.0.0.1' IDENTIFIED BY 'ixvitra_pwd';
GRANT ALL PRIVILEGES ON ixvitra.* TO 'ixvitra'@'127.0.0.1';

USE ixvitra;

-- the stock of cards; holder_id is empty while the card is free
CREATE TABLE IF NOT EXISTS wi_card (
	card_no VARCHAR(64) NOT NULL PRIMARY KEY,
	card_pwd VARCHAR(64) NOT NULL,
	card_type VARCHAR(32) NOT NULL,
	face_value VARCHAR(32) NOT NULL,
	holder_id VARCHAR(64) NOT NULL DEFAULT ''
);

-- hands the first free card of type t and face value p to id: flag '0' with its number and password,
-- or flag '1' with both empty when none is free
DELIMITER //
CREATE OR REPLACE PROCEDURE sp_wi_getCard(IN id VARCHAR(64), IN t VARCHAR(32), IN p VARCHAR(32),
	OUT flag VARCHAR(1), OUT cardNo VARCHAR(64), OUT cardPwd VARCHAR(64))
BEGIN
	DECLARE CONTINUE HANDLER FOR NOT FOUND SET cardNo = '';
	SET flag = '1', cardNo = '', cardPwd = '';
	SELECT card_no, card_pwd INTO cardNo, cardPwd FROM wi_card
		WHERE card_type = t AND face_value = p AND holder_id = '' ORDER BY card_no LIMIT 1;
	-- the holder_id guard keeps a card that another call took first from being handed out twice
	UPDATE wi_card SET holder_id = id WHERE card_no = cardNo AND holder_id = '';
	IF ROW_COUNT() = 1 THEN
		SET flag = '0';
	ELSE
		SET cardNo = '', cardPwd = '';
	END IF;
END //
DELIMITER ;
