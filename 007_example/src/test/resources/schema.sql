create table if not exists demo (id bigint primary key, name varchar(20), create_time timestamp, update_time timestamp, delete_time timestamp);
